/* Stand-in for the UC Gism attribution SDK's event builders (outside SDK, not served): build() describes the event for GismSDK.onEvent. */
package com.gism.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class GismEventBuilder {
    private final String name;
    final Map<String, Object> values = new LinkedHashMap<>();

    GismEventBuilder(String name) {
        this.name = name;
    }

    public String build() {
        return name + values;
    }

    public static OnRegisterEventBuilder onRegisterEvent() {
        return new OnRegisterEventBuilder();
    }

    public static OnRoleEVentEventBuilder onRoleEVent() {
        return new OnRoleEVentEventBuilder();
    }

    public static OnUpgradeEventBuilder onUpgradeEvent() {
        return new OnUpgradeEventBuilder();
    }

    public static OnPayEventBuilder onPayEvent() {
        return new OnPayEventBuilder();
    }

    public static class OnRegisterEventBuilder extends GismEventBuilder {
        OnRegisterEventBuilder() {
            super("register");
        }

        public OnRegisterEventBuilder registerType(String type) {
            values.put("type", type);
            return this;
        }

        public OnRegisterEventBuilder isRegisterSuccess(boolean success) {
            values.put("success", success);
            return this;
        }
    }

    public static class OnRoleEVentEventBuilder extends GismEventBuilder {
        OnRoleEVentEventBuilder() {
            super("role");
        }
    }

    public static class OnUpgradeEventBuilder extends GismEventBuilder {
        OnUpgradeEventBuilder() {
            super("upgrade");
        }

        public OnUpgradeEventBuilder level(int level) {
            values.put("level", level);
            return this;
        }
    }

    public static class OnPayEventBuilder extends GismEventBuilder {
        OnPayEventBuilder() {
            super("pay");
        }

        public OnPayEventBuilder payAmount(float amount) {
            values.put("amount", amount);
            return this;
        }

        public OnPayEventBuilder isPaySuccess(boolean success) {
            values.put("success", success);
            return this;
        }
    }
}
