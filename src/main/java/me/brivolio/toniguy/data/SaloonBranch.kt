/*
 * One salon branch and its contact details. ApiInterface.getBranchListAsync returns a bare list of
 * these, without the AllBranchResponseData wrapper.
 */
package me.brivolio.toniguy.data

data class SaloonBranch(
                        val id: Int,
                        val business_id : Int,
                        val location_id : String,
                        val name : String,
                        val landmark : String,
                        val country : String,
                        val mobile :String,
                        val email : String,
                        val website : String)
