// Stand-in for the GeTui push SDK's command result (com.igexin.sdk.message); the project reads none
// of it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
