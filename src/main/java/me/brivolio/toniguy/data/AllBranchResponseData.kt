/*
 * Wraps a list of salon branches under a branches property.
 */
package me.brivolio.toniguy.data

data class AllBranchResponseData(val branches: List<SaloonBranch>)
