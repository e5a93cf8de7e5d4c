/*
 * Subclass of the support-library FileProvider with no added behaviour.
 */
package com.welvario.welvario;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
