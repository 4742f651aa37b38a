/*
 * Converts between the API's identifier type T and the internal Identifier in both directions,
 * with one implementation per supported T. The identity subclass passes values through unchanged.
 * The Long subclass maps null to null and otherwise goes through the long value, so 42L becomes
 * new Identifier(42) and back.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.util.identifiers.Identifier;

public abstract class Api_IdentifierHelper<T> {
	
	abstract T getOutIdentifier(Identifier id);
	abstract Identifier getInIdentifier(T id);
	
	public static class Api_IdentifierHelper_Identifier extends Api_IdentifierHelper<Identifier> {

		Identifier getOutIdentifier(Identifier id) {
			return(id);
		}

		Identifier getInIdentifier(Identifier id) {
			return(id);
		}
		
	}
	
	public static class Api_IdentifierHelper_Long extends Api_IdentifierHelper<Long> {

		Long getOutIdentifier(Identifier id) {
			if (id == null)
				return(null);
			return(id.getLongValue());
		}

		Identifier getInIdentifier(Long id) {
			if (id == null)
				return(null);
			return(new Identifier(id.longValue()));
		}
		
	}	

}
