/*
 * Adds one hand-written name pair for a nested converter class. The old registered name maps to
 * that class, and the class maps back to a class name in a different package.
 */
package com.drarator.aurora.filing.filer.conversions;

public class Version_v57_v57_NameMap extends NameMap {
	/**
	 * This is static, so it is resolved once when the class loads.
	 */
	private static String converter = FileConverter_v57_v57.class.getName();

	@Override
	protected void initToClassHash() {
		super.initToClassHash();

		_toConvMapping.put("com.drarator.aurora.model.ModelElementPropertyMap$IngrainedElementProperty",
				converter + "$IngrainedElementProperty");
	}

	@Override
	protected void initFromClassHash(){
		super.initFromClassHash();
		_fromConvMapping.put(converter + "$IngrainedElementProperty",
		"com.drarator.aurora.model.propmg.IngrainedElementProperty");	
	}
}
