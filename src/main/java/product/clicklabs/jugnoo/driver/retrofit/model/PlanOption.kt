/*
 * A selectable item: its title, its tag and whether it is selected, all mutable.
 */
package product.clicklabs.jugnoo.driver.retrofit.model

class PlanOption(var title: String, var tag: String, var select: Boolean)
