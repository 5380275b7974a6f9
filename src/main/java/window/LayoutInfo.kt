/*
 * Carries layout information for consumers.
 */
package window

class LayoutInfo
