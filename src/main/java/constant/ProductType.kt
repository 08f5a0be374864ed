package constant

/** A product's sale type (prdSpTpCd): a counseling product has no price to show. */
enum class ProductType(val code: String) {
    COUNSELING("C")
}

/** The same sale type, under the name the product detail reads it by. */
typealias ProductSaleType = ProductType
