/*
 * Receives the ApiClient.register result together with the submitted account and password and
 * posts it to the dialog's handler: success goes to LoginAfterRegisterTask, which logs in, and
 * errors to RegisterResultTask.
 */
package com.veldanix.pay.dialog;

import com.veldanix.pay.callback.StatusCallback;

		class RegisterCallback implements StatusCallback<String> {
			final String account;
			final String password;
			final RegisterDialog dialog;
			RegisterCallback(RegisterDialog dialog,String account, String password){
				this.dialog = dialog;
				this.account = account;
				this.password = password;
			}
			@Override
			public void onError(final int code, final String message, final String json) {
				dialog.handler.post(new RegisterResultTask(this,json,message,code));
			}

			@Override
			public void onSuccess(String str) {
				dialog.handler.post(new LoginAfterRegisterTask(this));
			}
		}
