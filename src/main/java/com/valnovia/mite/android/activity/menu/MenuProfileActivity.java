/*
 * Declares a menu screen that adds nothing to MitEActivity and sets no layout.
 */
package com.valnovia.mite.android.activity.menu;

import com.valnovia.mite.android.activity.MitEActivity;

public class MenuProfileActivity extends MitEActivity {
}
