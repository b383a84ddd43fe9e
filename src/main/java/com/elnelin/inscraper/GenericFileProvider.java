/*
 * Subclasses the library FileProvider without adding anything, so it behaves like FileProvider
 * under this class name.
 */
package com.elnelin.inscraper;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
