/*
 * Holds an account name and password pair. The constructor stores both values as given.
 * CredentialBuilder collects them through chained setters and turns null or empty values into an
 * empty string before it builds.
 */
package com.veldanix.pay.model.bean;

/**
 * 账号凭证
 */
public class AccountCredentials {

    private String account;
    private String password;

    public AccountCredentials(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public static final class CredentialBuilder {
        String account;
        String password;

        public CredentialBuilder withAccount(String account) {
            this.account = account;
            return this;
        }

        public CredentialBuilder withPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * A builder with nothing set yields an instance whose two getters return an empty string
         * rather than null.
         */
        public AccountCredentials build() {
            if (account == null || account.isEmpty()) {
                account = "";
            }

            if (password == null || password.isEmpty()) {
                password = "";
            }

            return new AccountCredentials(account, password);
        }
    }
}
