/*
 * Callback interface through which an implementer receives a list of strings.
 */
package com.zallavia.fancy.newTwitter;

import java.util.ArrayList;

public interface TwitterFriendListdialogListner {
void listGot(ArrayList<String> list);
}
