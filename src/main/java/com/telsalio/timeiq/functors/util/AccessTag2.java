/*
 * Empty marker type; constructing a Range requires passing an instance of it.
 */
package com.telsalio.timeiq.functors.util;

class AccessTag2 {
}
