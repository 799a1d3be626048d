/*
 * Groups eight non-null string settings into one immutable value, and as a data class its
 * instances compare, hash and copy field by field.
 */
package com.soltefen.barry.model

data class Config(val api: String,
                  val token: String,
                  val web: String,
                  val shop: String,
                  val log: String,
                  val account_region:String,
                  val push_service:String,
                  val shop_entry: String)
