/*
 * Registers a FileProvider subclass that adds nothing to the support-library behaviour.
 */
package com.landalia.utils;

import android.support.v4.content.FileProvider;

public class JWFileProvider extends FileProvider {

}
