// Stand-in for the widget library's medium home-screen widget.
package org.gux.widget.provider;

public class WidgetMediumProvider extends WidgetProvider {
}
