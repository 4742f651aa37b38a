/*
 * Builds label text for a plot element by following a list of property names. Each name but the
 * last turns the current elements into the model elements their values refer to, and references
 * that cannot be resolved are kept as "unknown" placeholders. The last name is read from each
 * result and formatted by a parser chosen from that property's type. The chain is built lazily on
 * the first label request and then cached. The names are serialized as one string joined by "__",
 * and the class serves as its own StringParserContext, giving the parsers its preferences.
 */
package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.PropertyFn;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CustomLabelFunction extends PropertyFn implements StringParserContext, Externalizable
{

	private static final long serialVersionUID = 123878920730298732L;
	
	/**
	 * Never null after construction; an empty list makes every label "", the property name null
	 * and the function name "Custom...".
	 */
	private List<String> _propertyChain;
	
	/**
	 * Built from _propertyChain on first use and never rebuilt, so names added later, e.g. by
	 * readExternal, do not reach a chain that already exists.
	 */
	private PropertyChain _propChain;
	private final StringParserPreferences _parserPreferences = new StringParserPreferences();
	
	
	public CustomLabelFunction()
	{
		this(null);
	}

	public CustomLabelFunction(List<String> propertyChain)
	{
		_propertyChain = propertyChain;
		if (_propertyChain == null)
		{
			_propertyChain = Lists.newArrayList();
		}
	}
	
	@Override
	protected String getProperty(PlotElement plotEl, String property)
	{
		// The property argument is unused and the label comes from the chain; e.g. ["resource
		// assignments", "name"] resolves the element's assignments to resources and lists their
		// names.
		if (_propertyChain.isEmpty())
		{
			return "";
		}
		
		if (_propChain == null)
		{
			PropertyValueRetriever pvRetriever = new PropertyValueRetriever();
			_propChain = new PropertyChain(_propertyChain, pvRetriever, this);
		}
		return _propChain.getLabel(plotEl);
	}

	@Override
	public void initializeParameters(List<AttributeValue> parameters) throws FunctionException
	{
	}

	@Override
	public String getFunctionName()
	{
		if (_propertyChain.isEmpty())
		{
			return "Custom...";
		}
		
		// Each name is shown through the terminology translator and the results are joined by "/",
		// e.g. "Custom: A/B" for two names.
		List<String> propertyChainTranslated = Lists.newArrayList();
		TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
		for (String propertyName : _propertyChain)
		{
			propertyChainTranslated.add(translator.getDisplay(propertyName));
		}
		return String.format("Custom: %s", Joiner.on("/").join(propertyChainTranslated));
	}
	
	@Override
	public String getPropName()
	{
		if (_propertyChain.isEmpty())
		{
			return null;
		}
		return _propertyChain.get(0);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Names are appended to the existing list, which the no-argument constructor leaves empty;
		// "a__b" becomes ["a", "b"], the reverse of the join in writeExternal.
		String propertyName = (String)in.readObject();
		if (propertyName.contains("__"))
		{
			_propertyChain.addAll(Arrays.asList(propertyName.split("__")));
		}
		else
		{
			_propertyChain.add(propertyName);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		String writePropName = Joiner.on("__").join(_propertyChain);
		out.writeObject(writePropName);
	}

	@Override
	public StringParserPreferences getPreferences()
	{
		return _parserPreferences;
	}
	
	private static class PropertyChain
	{
		private List<NestingLink> _nestingLinks = Lists.newArrayList();
		private TextRenderingLink _textRenderingLink;
		
		private PropertyChain(List<String> propertyChain, PropertyValueRetriever pvRetriever, StringParserContext spContext)
		{
			// Every name before the last becomes a nesting link and the last becomes the text
			// link, so a one-name chain has no nesting links; the list must be non-empty, which
			// getProperty checks.
			int lastIndex = propertyChain.size() - 1;
			for (int i = 0; i < lastIndex; i++)
			{
				_nestingLinks.add(new NestingLink(propertyChain.get(i), pvRetriever));
			}
			_textRenderingLink = new TextRenderingLink(propertyChain.get(lastIndex), pvRetriever, spContext);
		}
		
		String getLabel(Object element)
		{
			// The list starts as the single element, and each nesting link replaces it with what
			// its items refer to, so it can grow, shrink or become empty.
			List<Object> elements = Lists.newArrayList(element);
			for (NestingLink nestingLink : _nestingLinks)
			{
				elements = nestingLink.nest(elements);
			}
			return _textRenderingLink.getText(elements);
		}
	}
	
	private static abstract class PropertyChainLink
	{
		protected String _property;
		protected PropertyValueRetriever _propertyValueRetriever;
		
		protected PropertyChainLink(String property, PropertyValueRetriever pvRetriever)
		{
			_property = property;
			_propertyValueRetriever = pvRetriever;
		}
	}
	
	
	private static class NestingLink extends PropertyChainLink
	{
		private NestingLink(String property, PropertyValueRetriever pvRetriever)
		{
			super(property, pvRetriever);
		}

		List<Object> nest(List<Object> elements)
		{
			List<Object> nestedElements = Lists.newArrayList();
			for (Object element : elements)
			{
				
				// Placeholders pass through unchanged, so an earlier failed lookup still shows in
				// the final text.
				if (element instanceof UnknownElement)
				{
					nestedElements.add(element);
					continue;
				}
				
				Object propValue = _propertyValueRetriever.getValue(element, _property);
				nestedElements.addAll(getNestedElements(propValue));
			}
			// Only the "resource assignments" step drops repeated resources.
			if ("resource assignments".equals(_property))
			{
				removeDuplicateResources(nestedElements);
			}
			return nestedElements;
		}
		
		private List<Object> getNestedElements(Object propValue)
		{
			List<Object> nestedElements = Lists.newArrayList();
			// Identifiers and resource assignments resolve to one element each, and collections
			// recurse per entry; a null or any other value adds nothing, so that element drops
			// out.
			if (propValue instanceof Identifier)
			{
				nestedElements.add(getNestedElementForIdentifier((Identifier)propValue));	
			}
			else if (propValue instanceof ResourceAssignment)
			{
				nestedElements.add(getNestedElementForResourceAssignment((ResourceAssignment)propValue));
			}
			else if (propValue instanceof Collection)
			{
				nestedElements.addAll(getNestedElementsForCollection((Collection<?>)propValue));
			}
			return nestedElements;
		}

		private Object getNestedElementForIdentifier(Identifier id)
		{
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			if (!dataModel.hasElement(id))
			{
				return new UnknownElement(_property);
			}
			GuiModelElementWrapper element = dataModel.getElement(id);
			// A resource option is followed one step further to the element in its "resource"
			// property; a missing id at either step yields a placeholder naming this link's
			// property.
			if (element instanceof ResourceOptionElementWrapper)
			{
				id = (Identifier)element.getPropertyValue("resource");
				if (!dataModel.hasElement(id))
				{
					return new UnknownElement(_property);
				}
				element = dataModel.getElement(id);
			}
			return element;
		}
		
		private Object getNestedElementForResourceAssignment(ResourceAssignment rAssignment)
		{
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			Identifier resourceId = rAssignment.getResourceId();
			if (dataModel.hasElement(resourceId))
			{
				return dataModel.getElement(resourceId);
			}
			return new UnknownElement(_property);
		}

		private List<Object> getNestedElementsForCollection(Collection<?> list)
		{
			List<Object> nestedElements = Lists.newArrayList();
			Iterator<?> i = list.iterator();
			while (i.hasNext())
			{
				Object listValue = i.next();
				// A null entry becomes a placeholder, whereas a null property value yields nothing
				// at all.
				if (listValue != null)
				{
					nestedElements.addAll(getNestedElements(listValue));
				}
				else
				{
					nestedElements.add(new UnknownElement(_property));
				}
			}
			return nestedElements;
		}
		
		private void removeDuplicateResources(List<Object> nestedElements)
		{
			// Keeps the first occurrence of each wrapper, compared through contains and therefore
			// equals, and leaves placeholders and other objects in place.
			List<GuiModelElementWrapper> alreadyInList = Lists.newArrayList();
			ListIterator<Object> li = nestedElements.listIterator();
			while (li.hasNext())
			{
				Object nestedElement = li.next();
				if (!(nestedElement instanceof GuiModelElementWrapper))
				{
					continue;
				}
				GuiModelElementWrapper resource = (GuiModelElementWrapper)nestedElement;
				if (alreadyInList.contains(resource))
				{
					li.remove();
				}
				else
				{
					alreadyInList.add(resource);
				}
			}
		}
	}
	
	static class TextRenderingLink extends PropertyChainLink
	{
		private StringParserContext _stringParserContext;
		private StringParser<Object> _parser;

		private TextRenderingLink(String property, PropertyValueRetriever pvRetriever, StringParserContext spContext)
		{
			super(property, pvRetriever);
			_stringParserContext = spContext;
		}

		String getText(List<Object> elements)
		{
			Iterable<String> textList = Iterables.transform(elements,
					new Function<Object, String>()
					{
						@Override
						public String apply(Object element)
						{
							return getText(element);
						}
					});
			// Texts are joined with ", " and bracketed only when there are several: two names A
			// and B give "[A, B]", one gives "A", and none gives "".
			String labelText = Joiner.on(", ").join(textList);
			if (elements.size() > 1)
			{
				labelText = String.format("[%s]", labelText);
			}
			return labelText;
		}

		private String getText(Object element)
		{
			if (element instanceof UnknownElement)
			{
				return ((UnknownElement)element)._label;
			}
			Object value = _propertyValueRetriever.getValue(element, _property);
			// The parser comes from the first element for which one is found and is then reused
			// for all elements and later labels; while none is found, the lookup is retried on
			// each element.
			if (_parser == null && element != null)
			{
				_parser = getStringParser(element);
			}
			if (_parser != null)
			{
				return _parser.format(value, _stringParserContext);
			}
			
			// Without a parser the value's toString is used, and null becomes "".
			return (value != null) ? value.toString() : "";
		}
		
		private StringParser<Object> getStringParser(Object element)
		{
			GuiModelElementWrapper modelElement = getModelElement(element);
			if (modelElement != null)
			{
				ElementProperty elementProperty = modelElement.getProperty(_property);
				if (elementProperty != null)
				{
					// The parser is chosen by the property's type together with its aggregate
					// flag.
					TypeMultiplicity type = new TypeMultiplicity(elementProperty.getType(), elementProperty.isAggregate());
					return ParserFactory.getInstance().getParser(type);
				}
			}
			return null;
		}

		private GuiModelElementWrapper getModelElement(Object element)
		{
			if (element instanceof GuiModelElementWrapper)
			{
				return (GuiModelElementWrapper)element;
			}
			// Anything that is not a model wrapper is cast to PlotElement, and a plot element
			// without an entity gives no parser.
			PlotElement plotEl = (PlotElement)element;
			if (plotEl.getEntity() != null)
			{
				return plotEl.getEntity().getGuiModelElement();
			}
			return null;
		}
	}
	
	
	/**
	 * Non-static so that it can call PropertyFn's getProperty through CustomLabelFunction.super,
	 * skipping this class's override, which would route back into the chain. Elements that are
	 * neither plot elements nor model wrappers throw.
	 */
	private class PropertyValueRetriever
	{
		Object getValue(Object element, String property)
		{
			if (element instanceof PlotElement)
			{
				return CustomLabelFunction.super.getProperty((PlotElement)element, property);
			}
			if (element instanceof GuiModelElementWrapper)
			{
				return CustomLabelFunction.super.getProperty((GuiModelElementWrapper)element, property);
			}
			throw new RuntimeException("Unexpected element: " + element);
		}
	}
	
	
	private static class UnknownElement
	{
		private String _label;
		
		private UnknownElement(String property)
		{
			// The placeholder text names the property that could not be resolved.
			_label = String.format("**unknown (%s)**", property);
		}
	}
}
