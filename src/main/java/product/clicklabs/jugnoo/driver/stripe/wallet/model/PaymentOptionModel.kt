/*
 * Holds one mutable payment option row, and the dialog sets its linked and isSelected to 0 or 1.
 */
package product.clicklabs.jugnoo.driver.stripe.wallet.model

class PaymentOptionModel(
        var paymentOptionPref: Int,
        var balance: String?,
        var linked: Int,
        var isSelected: Int)
