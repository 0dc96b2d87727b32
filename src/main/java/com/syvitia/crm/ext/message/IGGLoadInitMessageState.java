/*
 * Four constants, Free, Loading, Finish and Error, with no fields or methods.
 */
package com.syvitia.crm.ext.message;

public enum IGGLoadInitMessageState {
	Free, Loading, Finish, Error
}
