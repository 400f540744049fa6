package com.ni.eseries.aa.batch

/**
 * Only post is non-idempotent, so repeating it may add the resource twice.
 */
enum class HttpVerb {
  /** Create resource
   POST:    Adds the resource.
   Idempotent: no
   */
  post,
  /** Retrieve resource representation.
    GET:    Returns a representation of the resource.
    Idempotent: yes
   */
  get,
  /** Delete resource
   DELETE: Deletes the resource.
   Idempotent: yes
   */
  delete,
  /** This is the update
    PUT:    Updates the resource or adds the resource.
    Idempotent: yes
   */
  put
}
