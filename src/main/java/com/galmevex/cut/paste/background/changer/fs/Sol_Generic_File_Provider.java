/*
 * Adds nothing to FileProvider; all content Uri handling comes from the library class.
 */
package com.galmevex.cut.paste.background.changer.fs;

import androidx.core.content.FileProvider;

public class Sol_Generic_File_Provider extends FileProvider {
}
