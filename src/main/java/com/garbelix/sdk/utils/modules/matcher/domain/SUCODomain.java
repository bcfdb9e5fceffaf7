/*
 * Supplies the domain used when the family is Sky Union.
 */
package com.garbelix.sdk.utils.modules.matcher.domain;

import com.garbelix.sdk.utils.common.RootNameTable;

/** The Sky Union family's domain. */
public class SUCODomain implements IURLDomain {
    @Override
    public String domain() {
        return RootNameTable.skyunion();
    }
}
