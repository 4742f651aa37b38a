package com.drarator.aurora.filing.filer.conversions;

/**
 * A file saved at v57 may still name the ingrained property by its nested class name, which the
 * v57_v58 converter's annotation (the v58 name) does not cover; this adds that older name.
 */
public class Version_v57_v58_NameMap extends NameMap {
	private static String converter = FileConverter_v57_v58.class.getName();

	@Override
	protected void initToClassHash() {
		super.initToClassHash();

		// An older v57 file may name this class by its nested name; it is mapped onto the
		// converter's own nested class, on top of the base mappings.
		_toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty",
				converter + "$IngrainedElementProperty");
	}

	@Override
	protected void initFromClassHash(){
		super.initFromClassHash();
		// On the way back, the converter's class maps to its v58 package.
		_fromConvMapping.put(converter + "$IngrainedElementProperty",
		"com.drarator.aurora.model.propmg.IngrainedElementProperty");	
	}
}
