package ua.com.dornetra.odrex.utils;

import androidx.core.content.FileProvider;

/**
 * The app's own FileProvider, declared in the manifest, that shares saved documents.
 */
public class GenericFileProvider extends FileProvider {
}
