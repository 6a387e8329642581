/*
 * Callback given the position of the font item that was clicked.
 */
package com.galmevex.cut.paste.background.changer.fs.interfaceclick;

public interface FontClick {
    void onFontClick(int position);
}
