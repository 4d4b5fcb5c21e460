package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

/** Hands the downloaded package to the installer (authority {package}.WBOrbit.fileprovider). */
public class WBOrbitFileProvider extends FileProvider {
}
