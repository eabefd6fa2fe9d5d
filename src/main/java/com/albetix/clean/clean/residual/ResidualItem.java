/*
 * Immutable row from the app_residual table: package, name, directory and version strings, filled
 * by ResidualDbHelper.queryResiduals. version is stored but has no getter.
 */
package com.albetix.clean.clean.residual;

public final class ResidualItem {

    private final String pkg;
    private final String name;
    private final String dir;
    private final String version;

    public ResidualItem(String pkg, String name, String dir, String version) {
        this.pkg = pkg;
        this.name = name;
        this.dir = dir;
        this.version = version;
    }

    public final String getPkg() {
        return this.pkg;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDir() {
        return this.dir;
    }
}
