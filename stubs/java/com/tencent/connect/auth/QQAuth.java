/*
 * Stand-in for the social-login SDK's auth holder; the app only declares a field of this type.
 */
package com.tencent.connect.auth;

public class QQAuth {
}
