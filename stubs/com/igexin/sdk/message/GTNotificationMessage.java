// Stand-in for the GeTui push SDK's notification message (com.igexin.sdk.message); the project
// reads none of it.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
