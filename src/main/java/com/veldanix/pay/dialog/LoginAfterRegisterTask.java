/*
 * Runs on the register dialog's handler after registration succeeds: marks userInfo as bound,
 * replaces the tip with a logging-in one and signs in with the registered pair.
 */
package com.veldanix.pay.dialog;

import com.veldanix.pay.model.centre.DialogController;

			class LoginAfterRegisterTask implements Runnable {
				final RegisterCallback callback;

				LoginAfterRegisterTask(RegisterCallback callback) {
					this.callback = callback;
				}

				@Override
				public void run() {
					callback.dialog.userInfo.bound = true;
					DialogController.getInstance().dismissTipDelayed();
					DialogController.getInstance().showTip("登录中...");
					callback.dialog.registerAccount(callback.account, callback.password);
				}
			}
