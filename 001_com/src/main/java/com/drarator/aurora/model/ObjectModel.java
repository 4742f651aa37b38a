package com.drarator.aurora.model;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.ObjectModelDatabaseHelper;
import com.drarator.aurora.util.identifiers.IdDispenser;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ObjectModel class is the class used to hold a "Object Model" of a dataset.  Data
 *  is held in an object-based data structure characterized by elements and their
 *  properties.  These elements can be of any type and are indexed both by identifier
 *  and by type.
 *
 *  The object model is also capable of reading and writing its contents to and from
 *   a database through its database helper.
 */
public class ObjectModel extends CoreModel<ModelElement> implements Externalizable, Cloneable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ObjectModel.class);

    /*
     * ID TO USE TO ASSOCIATE ATTRIBUTES TO THE MODEL, AS A WHOLE
     */
    public static final Identifier GLOBALS = Identifier.UNKNOWN_ID;

    /**
     *  The database helper is used (optionally) to store the model's data
     *   to the the defined database (if there is one defined by the application).
     */
    protected ObjectModelDatabaseHelper _databaseHelper;

    /**
     *  This internal map is used to return elements by type.
     */
    protected HashMap<String, List<ModelElement>> _typedElements = new HashMap<>();

    /**
     *  As a convenience, all "undefined" elements are presumed to be of the given type
     */
    protected static final String TYPELESS = "typeless";

    //the internal map of elements in the model, keyed by identifier
    protected ElementMap _elements;

    public static final long serialVersionUID = -1801205629L;

    /**
     * constructor - creates an empty object model
     */
    public ObjectModel() {
        init();
        createGlobalInfoElement();
    }

    /**
     * constructor - creates a model with the given elements
     */
    public ObjectModel( ModelElement[] mes ) {
        // Unlike the no-argument constructor, no globals element is added here, so getGlobal and
        // reset need the array to contain an element under GLOBALS.
        init();

        for (ModelElement me : mes) {
            putElement(me);
        }
    }

    /**
     * Adds the element holding the model-wide properties
     */
    protected void createGlobalInfoElement() {
        putElement(new GlobalInfoElement(GLOBALS, this));
    }

    /**
     * Common instantiation and initialization code operation
     */
    protected void init() {
        _elements = new ElementMap();

        initDatabaseHelper();
    }

    /**
     * Method updateDbSupport - add database support.
     */
    public void updateDbSupport() {
        initDatabaseHelper();
    }

    /**
     * Creates the database helper if a database interface is available
     */
    protected void initDatabaseHelper() {
        if( CoreFacade.getDatabaseInterface() != null ) {
            _databaseHelper = new ObjectModelDatabaseHelper( this );
        }

    }

    /**
     * Returns the value of the given model-wide property, or null if it is not set
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getGlobal(String propName) {
        ModelElement globalEl = getCoreElement(GLOBALS);
        ElementProperty prop = globalEl.getProperty(propName);
        return (prop == null) ? null : (T)prop.getValue();
    }

    /**
     * Creates a new element of the given type with a new Identifier and adds it to the model
     */
    public ModelElement createElement(String typeName) {
        Identifier id = DomainModel.idDispenser().getNewId();
        ModelElement newElement = new ModelElement(id, this);
        newElement.setProperty("elem_type", typeName);
        putElement( newElement );
        return newElement;
    }

    /**
     * Adds an element that already has an Identifier, advancing the id dispenser past it
     */
    public boolean addExistingElement( ModelElement el ) {
        IdDispenser dispenser = DomainModel.idDispenser();
        Identifier elId = el.getId();

        // An element without an id is rejected and the model is left unchanged.
        if( elId == null ) return false;
        // Keeps the dispenser ahead of every id already in the model, so later getNewId calls
        // cannot collide with it. Example: adding id 41 while the count is 10 sets the count to
        // 42.
        if( elId.getValue() >= dispenser.getCount() ) {
            dispenser.setCount( elId.getValue() + 1 );
        }

        putElement(el);
        return true;
    }

    /**
     * Copies the given element of the model to a new identifier location, assigning
     * a new Identifier to the newly copied element
     */
    public ModelElement copyElement(Identifier origId) throws DomainException {
        return copyElement(origId, DomainModel.idDispenser().getNewId());
    }

    /**
     * Copies the given element of the model to the new identifier location given by
     * the second arg
     */
    @SuppressWarnings("unused")
    public ModelElement copyElement(Identifier origId, Identifier newId) throws DomainException {
        ModelElement origElem = _elements.get(origId);

        if (origElem == null) {
            throw new DomainException("Attempted to copy unknown element " + origId );
        }

        // The clone keeps the original's elem_type, so the copy joins the same type list as the
        // original.
        ModelElement newElem = (ModelElement)origElem.clone();

        newElem.setId(newId);

        putElement(newElem);

        return newElem;
    }

    /**
     * Puts the given element directly into the model, generating a new Identifier
     */
    public Identifier insertElement(ModelElement elem) {
        Identifier id = DomainModel.idDispenser().getNewId();
        return insertElement(elem, id);
    }

    /**
     * Puts the given element directly into the model, using the given Identifier
     * to position it correctly.
     */
    public Identifier insertElement(ModelElement elem, Identifier id) {
        // The element is re-pointed at this model as well as given the id, so it can be taken from
        // another model.
        elem.setId(id);
        elem.setModel(this);

        putElement(elem);
        return id;
    }

    /**
     *  Put the element into the model.
     * @param elem The element to put into the model.
     */
    protected void putElement(ModelElement elem) {
        // The id map and the type lists must stay in step; every addition goes through here so
        // both are updated together.
        _elements.put(elem);
        addElementByType(elem);
    }

    /**
     *  Destroy (delete) an element from the model.
     */
    @SuppressWarnings("unused")
    public void destroyElement(Identifier elemId) throws DomainException {
        // Removal from the type list happens only after a successful removal by id, so an unknown
        // id leaves both structures untouched.
        ModelElement deleted = _elements.remove(elemId);
        if( deleted == null ) {
            throw new DomainException("Cannot destroy nonexistent domain element " + elemId );
        }
        // The type is read from the element's current elem_type; if it changed after insertion,
        // the element stays in its old type list.
        removeElementByType(deleted);
    }

    /**
     * Returns the identifiers of the model elements
     */
    @Override
    public Identifier[] getIdentifiers() {
        return _elements.getKeys().toArray(new Identifier[]{});
    }

    /**
     * Returns the model Element indicated by the given element id
     */
    @Override
    public ModelElement getElement(Identifier elemId) {
        return getCoreElement(elemId);
    }

    @Override
    public ModelElement getCoreElement(Identifier elemId) {
        return _elements.get(elemId);
    }

    /**
     *  get the elements in the order that they were added into the model
     * @return The elements in the order they were added
     */
    public ModelElement[] getOrderedElements() {
        return _elements.getOrderedElements();
    }

    /**
     * Returns the elements contained in the model
     */
    public ModelElement[] getElements() {
        return _elements.getElements();
    }

    /**
     * Set the elements for the model.
     * @param elements The elements to place in the model.
     */
    public void setElements(ModelElement[] elements) {
        _elements.setElements(elements);
        reconstituteTypedElementMap();
    }

    /**
     * Get matching elements based on the given property requirements
     * @see ElementMap#getMatchingElements(Map)
     */
    public List<Identifier> getMatchingElements(Map<String, ElementProperty> filterReqs) {
        return _elements.getMatchingElements(filterReqs);
    }

    /**
     * Get matching elements based on criteria
     * @see ElementMap#getMatchingElements(ElementMap.ElementCriterion)
     */
    public List<Identifier> getMatchingElements( ElementMap.ElementCriterion criterion ) {
        return _elements.getMatchingElements(criterion);
    }

    /**
     *  Reset the model -- remove all the model elements
     */
    public void reset() {
        // The globals element is kept across a reset: it is cleared, then put back after the maps
        // are emptied, so getGlobal keeps working.
        GlobalInfoElement globals = (GlobalInfoElement)getCoreElement(GLOBALS);
        globals.reset();
        _elements.clear();
        // A fresh map drops every type list, including lists previously handed out by
        // getElementsOfType, which no longer reflect the model.
        _typedElements = new HashMap<>();
        putElement(globals);
    }

    /**
     *  Clone the model.
     */
    @Override
    public Object clone() {
        ObjectModel cloneOfThis = null;
        try {
            cloneOfThis = (ObjectModel) super.clone();
            // The element map gets its own copy, and the type index and database helper are
            // rebuilt for the clone rather than shared with the original.
            cloneOfThis._elements = (ElementMap)_elements.clone();
            cloneOfThis.reconstituteTypedElementMap();
            cloneOfThis.initDatabaseHelper();
        }
        catch ( CloneNotSupportedException cnse ) {
            LOGGER.error("Problem cloning", cnse);
        }
        return cloneOfThis;
    }

    /**
     *  Writes the model's elements to the specified output stream.
     */
    @Override
    public void writeExternal(ObjectOutput stream)
        throws IOException {

        // Only the element map is written; the type index and database helper are not, so a read
        // model needs completeLoad before type queries.
        stream.writeObject(_elements);
    }

    /**
     *  Read the  model's elements from the specified input stream.
     */
    @Override
    public void readExternal(ObjectInput stream)
        throws IOException {
        try {
            Object obj = stream.readObject();
            _elements = (ElementMap)obj;
        }
        catch (ClassNotFoundException cnfe) {
            // On a missing class the error is logged and reported to the caller as an IOException.
            LOGGER.error("Could not find class", cnfe);
            throw new IOException("Could not find class", cnfe);
        }
    }

    /**
     *  Complete the loading of the model.  Points each element back at this
     *   model and rebuilds the typed element map.
     */
    public void completeLoad() {
        for (ModelElement me : _elements.getElements()) {
            me.setModel(this);
        }
        reconstituteTypedElementMap();
    }

    /**
     * Writes the model to the database through the database helper
     */
    public boolean writeToDB( boolean overwrite, boolean saveAs ) {
        boolean success = _databaseHelper.writeToDB( overwrite, saveAs );
        // Runs whether or not the write succeeded, unlike readFromDB which standardizes only on
        // success.
        standardizeDBObjects();

        return success;
    }

    /**
     * Reads the given model from the database through the database helper
     */
    public boolean readFromDB( long modelNum, boolean showProgress ) {
        boolean success = _databaseHelper.readFromDB(modelNum, showProgress );
        if( success ) standardizeDBObjects();

        return success;
    }

    /**
     *  After loading from the database, standardize each of the ModelElements
     *   so that disk properties are now noticed as memory properties
     */
    @SuppressWarnings("unused")
    protected void standardizeDBObjects() {
        Set<Identifier> keys = _elements.getKeys();
        for (Identifier key : keys) {
            ModelElement element = _elements.get(key);
            element.dehibernate();
        }
    }

    /**
     * Prints every element of the model
     */
    public void print() {
        for (ModelElement me : _elements.getElements()) {
            me.print();
            LOGGER.info("\n");
        }
    }

    /**
     * Adds the element to the list for its type
     */
    protected void addElementByType(ModelElement element) {
        List<ModelElement> elements = getTypeList(element);
        elements.add( element );
    }

    /**
     * Removes the element from the list for its type
     */
    protected void removeElementByType(ModelElement element) {
        List<ModelElement> elements = getTypeList(element);
        elements.remove( element );
    }

    /**
     * Rebuilds the typed element map from the current elements
     */
    protected void reconstituteTypedElementMap() {
        _typedElements = new HashMap<>();
        for (ModelElement elem : _elements.getElements()) {
            addElementByType(elem);
        }
    }

    /**
     * Returns the list for the element's type, treating elements without a type as TYPELESS
     */
    protected List<ModelElement> getTypeList( ModelElement element ) {
        ElementProperty typeProp = element.getProperty("elem_type");
        // Elements with no elem_type property, or a null value, are filed under TYPELESS.
        String type = (typeProp == null || typeProp.getValue() == null) ? TYPELESS : (String)typeProp.getValue();
        return getElementsOfType(type);
    }

    /**
     * Return the elements of the given model that are of a given type.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public <T extends ModelElement> List<T> getElementsOfType(String typeName) {
        return (List<T>)getElementsOfType(typeName, false );
    }

    /**
     * Return the model elements of a given type. This is an alias for getElementsOfType
     */
    @Override
    @SuppressWarnings("rawtypes")
    public List<ModelElement> getModelElementsOfType(String type) {
        return (List<ModelElement>) getElementsOfType(type);
    }

    /**
     * Return the elements of the given model that are of a given type, with a flag
     *   to determine if it should be reinitialized or not.
     * @param typeName The type name for the type of elements we're looking for.
     * @param checkInitialized A boolean indicating whether we need to do
     *                         initialization.
     * @return The model elements of the given type.
     */
    public <T extends ModelElement> List<T> getElementsOfType(String typeName, boolean checkInitialized) {
        // A map with at most one type is taken as never built, as after deserialization, and is
        // rebuilt from the elements before lookup.
        if (checkInitialized && _typedElements.size() <= 1) {
            reconstituteTypedElementMap();
        }
        List<ModelElement> elements = _typedElements.get(typeName);
        // An unknown type gets an empty list that is stored in the map, so the returned list is
        // live and later additions of that type appear in it.
        if (elements == null) {
            elements = new LinkedList<>();
            _typedElements.put(typeName, elements);
        }
        // The cast is unchecked; callers must ask for a subtype that matches every element filed
        // under the type.
        return (List<T>)elements;
    }

}
