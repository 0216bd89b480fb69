/*
 * Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message.GTCmdMessage): the result
 * of a push command, in GTIntentService.onReceiveCommandResult's signature. The app reads nothing
 * from it.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
