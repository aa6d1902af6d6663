/*
 * Inherits all of Widget's behaviour; Widget.getAllAppWidgetIds queries it as a separate
 * component.
 */
package cz.garberix.jakub.clockqa;

public class WidgetMedium extends Widget {
	
}
