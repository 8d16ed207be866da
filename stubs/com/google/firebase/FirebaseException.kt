// Stand-in for Firebase's base exceptions (com.google.firebase), which no registry serves here.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)

class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)
