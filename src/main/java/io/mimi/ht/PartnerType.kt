/*
 * Partner types that PartnerHelper picks between by locale country.
 */
package io.mimi.ht

enum class PartnerType {
    Neuroth, Mimi
}
