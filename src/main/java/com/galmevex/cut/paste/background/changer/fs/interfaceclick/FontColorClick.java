/*
 * Callback given the position of the font-colour item that was clicked.
 */
package com.galmevex.cut.paste.background.changer.fs.interfaceclick;

public interface FontColorClick {
    void onFontColorClick(int position);
}
