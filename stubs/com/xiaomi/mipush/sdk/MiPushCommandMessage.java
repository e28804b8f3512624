// Stands for the Xiaomi push SDK's command result (com.xiaomi.mipush.sdk.MiPushCommandMessage), with the SDK's method names.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final ArrayList<String> arguments;
    private final long resultCode;
    private final String reason;

    MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
        this.command = command;
        this.arguments = arguments == null ? null : new ArrayList<>(arguments);
        this.resultCode = resultCode;
        this.reason = reason;
    }

    /** The command, e.g. "register". */
    public String getCommand() {
        return command;
    }

    /** The command's results; for "register" the registration id first. */
    public List<String> getCommandArguments() {
        return arguments;
    }

    /** 0 when the command succeeded. */
    public long getResultCode() {
        return resultCode;
    }

    /** Why the command failed, or null. */
    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", args=" + arguments + ", code=" + resultCode + ", reason=" + reason + "}";
    }
}
