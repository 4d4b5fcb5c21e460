// Stand-in for the widget library's small home-screen widget.
package org.gux.widget.provider;

public class WidgetSmallProvider extends WidgetProvider {
}
