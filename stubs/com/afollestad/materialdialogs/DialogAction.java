/*
 * Stand-in for material-dialogs' DialogAction, which no registry reachable here serves.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    /**
     * Only POSITIVE here; the library also has NEUTRAL and NEGATIVE.
     */
    POSITIVE
}
