/*
 * Inherits all behavior from BaseVpnAppWidget unchanged, under its own class name.
 */
package com.talbebex.privatewifi;

import app.ui.BaseVpnAppWidget;

public class SquareVpnAppWidget extends BaseVpnAppWidget
{

}
