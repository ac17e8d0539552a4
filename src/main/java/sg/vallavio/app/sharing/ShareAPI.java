/*
 * Lists the four sharing services for which SharedItem.getShareStatus picks a status text.
 */
package sg.vallavio.app.sharing;

public enum ShareAPI {FACEBOOK, TWITTER, RENREN, WEIBO}
