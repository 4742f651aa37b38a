package com.syvoto.yfiles.A.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum for the type of a BPMN node or connection.
 */

public class D_2 {

	static {
		// This runs before TYPES_BY_NAME and the constants below are initialised, because static
		// blocks and static field initialisers run in textual order. It must therefore not touch
		// TYPES_BY_NAME or any D_2 constant.
		new com.syvoto.yfiles.A.B_2();

    // register the property converter and the public class name for this type
    y.E.l.Ă().ā(D_2.class, new TypeConverter());
    // The public package name is assembled here. Only the class's simple name is appended to it.
    String prefix = "com.syvoto.yfiles.bpmn.view.";
    // This passes the public name "com.syvoto.yfiles.bpmn.view.BPMNTypeEnum" together with the
    // real class name of this class. A rename of this class therefore changes the second argument
    // but not the first.
    y.H.E.Ă(prefix + "BPMNTypeEnum", D_2.class.getName());
	}

  /**
   * Converter for properties that have values of this type.
   */
  static class TypeConverter extends y.E.Q
  {
    /**
     * The converter is created only in the static block above, once per class load.
     */
    protected TypeConverter()
    {
      // The class passed here binds this converter to D_2 values only.
      super(D_2.class);
    }

    /**
     * Text becomes the constant with exactly that name, through the TYPES_BY_NAME lookup. Unknown
     * or differently cased text yields null, not an exception.
     */
    protected Object ą(java.lang.String text) throws IllegalArgumentException
    {
      // This relies on every constant having been created by the time conversion runs. That holds
      // only after class initialisation has finished.
      return D_2.forName(text);
    }

    /**
     * The value must not be null, since toString() is called on it directly. For a constant the
     * result is its name, so ą(ā(v)) == v for every constant v.
     */
    protected java.lang.String ā(Object value) throws IllegalArgumentException
    {
      // Any object is accepted. A value that is not a D_2 is written as its own toString, which ą
      // reads back as null unless it happens to match a registered name.
      return value.toString();
    }
  }

	/**
	 * Maps names to enum instances.
	 */
	private static final Map TYPES_BY_NAME = new HashMap();

  /**
   * Constant denoting an empty Pool.
   */
	public static final D_2 ı = D_2.create("POOL_TYPE_EMPTY");

  /**
   * Constant denoting a Pool that only has Columns.
   */
	public static final D_2 Č = D_2.create("POOL_TYPE_COLUMN");

  /**
   * Constant denoting a Pool that only has Lanes.
   */
	public static final D_2 Ć = D_2.create("POOL_TYPE_LANE");

  /**
   * Constant denoting a Pool that only has Lanes and within each Lane only has Columns.
   */
	public static final D_2 Ņ = D_2.create("POOL_TYPE_LANE_AND_COLUMN");

  /**
   * Constant denoting a generic activity type.
   */
	public static final D_2 ċ = D_2.create("ACTIVITY_TYPE");

  /**
   * Constant denoting a plain task type.
   */
	public static final D_2 Ċ = D_2.create("ACTIVITY_TYPE_TASK_PLAIN");
  /**
   * Constant denoting an ad hoc task type.
   */
	public static final D_2 ĺ = D_2.create("ACTIVITY_TYPE_TASK_AD_HOC");
  /**
   * Constant denoting a looped task type.
   */
	public static final D_2 ģ = D_2.create("ACTIVITY_TYPE_TASK_LOOP");
  /**
   * Constant denoting a multiple task type.
   */
	public static final D_2 ĭ = D_2.create("ACTIVITY_TYPE_TASK_MULTIPLE");
	/**
   * Constant denoting a plain subprocess type.
   */
	public static final D_2 ĳ = D_2.create("ACTIVITY_TYPE_SUBPROCESS_PLAIN");
  /**
   * Constant denoting an ad hoc subprocess type.
   */
  public static final D_2 Ĩ = D_2.create("ACTIVITY_TYPE_SUBPROCESS_AD_HOC");
  /**
   * Constant denoting a looped subprocess type.
   */
  public static final D_2 Ħ = D_2.create("ACTIVITY_TYPE_SUBPROCESS_LOOP");
  /**
   * Constant denoting a multiple subprocess type.
   */
  public static final D_2 ň = D_2.create("ACTIVITY_TYPE_SUBPROCESS_MULTIPLE");

  /**
   * Constant denoting a plain stateless task type.
   */
  public static final D_2 Ď = D_2.create("ACTIVITY_TYPE_STATELESS_TASK_PLAIN");
  /**
   * Constant denoting an ad hoc stateless task type.
   */
  public static final D_2 ķ = D_2.create("ACTIVITY_TYPE_STATELESS_TASK_AD_HOC");
  /**
   * Constant denoting a looped stateless task type.
   */
  public static final D_2 Ĵ = D_2.create("ACTIVITY_TYPE_STATELESS_TASK_LOOP");
  /**
   * Constant denoting a multiple stateless task type.
   */
  public static final D_2 Ĉ = D_2.create("ACTIVITY_TYPE_STATELESS_TASK_MULTIPLE");

  /**
   * Constant denoting a plain gateway type.
   */
	public static final D_2 Ŀ = D_2.create("GATEWAY_TYPE_PLAIN");
  /**
   * Constant denoting an exclusive gateway type.
   */
  public static final D_2 ē = D_2.create("GATEWAY_TYPE_DATA_BASED_EXCLUSIVE");
  /**
   * Constant denoting an inclusive gateway type.
   */
  public static final D_2 Ģ = D_2.create("GATEWAY_TYPE_INCLUSIVE");
  /**
   * Constant denoting an parallel gateway type.
   */
  public static final D_2 ĥ = D_2.create("GATEWAY_TYPE_PARALLEL");
  /**
   * Constant denoting a complex gateway type.
   */
  public static final D_2 ŉ = D_2.create("GATEWAY_TYPE_COMPLEX");
  /**
   * Constant denoting an event based exclusive gateway type.
   */
  public static final D_2 ġ = D_2.create("GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE");
  /**
   * Constant denoting an event based exclusive gateway type which starts a new process.
   */
  public static final D_2 ė = D_2.create("GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE_START_PROCESS");
  /**
   * Constant denoting a parallel event based gateway type which starts a new process.
   */
  public static final D_2 Ī = D_2.create("GATEWAY_TYPE_PARALLEL_EVENT_BASED_EXCLUSIVE_START_PROCESS");

  /**
   * Constant denoting a plain event type.
   */
	public static final D_2 ĸ = D_2.create("EVENT_TYPE_PLAIN");
  /**
   * Constant denoting an cancel event type.
   */
  public static final D_2 Ĝ = D_2.create("EVENT_TYPE_CANCEL");
  /**
   * Constant denoting an compensation event type.
   */
  public static final D_2 č = D_2.create("EVENT_TYPE_COMPENSATION");
  /**
   * Constant denoting an conditional event type.
   */
  public static final D_2 Ă = D_2.create("EVENT_TYPE_CONDITIONAL");
  /**
   * Constant denoting an error event type.
   */
  public static final D_2 Ġ = D_2.create("EVENT_TYPE_ERROR");
  /**
   * Constant denoting a link event type.
   */
  public static final D_2 ĵ = D_2.create("EVENT_TYPE_LINK");
  /**
   * Constant denoting an message event type.
   */
  public static final D_2 Ľ = D_2.create("EVENT_TYPE_MESSAGE");
  /**
   * Constant denoting an multiple event type.
   */
  public static final D_2 Ł = D_2.create("EVENT_TYPE_MULTIPLE");
  /**
   * Constant denoting an signal event type.
   */
  public static final D_2 Ĥ = D_2.create("EVENT_TYPE_SIGNAL");
  /**
   * Constant denoting an terminate event type.
   */
  public static final D_2 ŀ = D_2.create("EVENT_TYPE_TERMINATE");
  /**
   * Constant denoting an timer event type.
   */
  public static final D_2 ĉ = D_2.create("EVENT_TYPE_TIMER");
  /**
   * Constant denoting an escalation event type.
   */
  public static final D_2 ī = D_2.create("EVENT_TYPE_ESCALATION");
  /**
   * Constant denoting an parallel multiple event type.
   */
  public static final D_2 ę = D_2.create("EVENT_TYPE_PARALLEL_MULTIPLE");

  /**
   * Constant denoting the Annotation artifact type.
   */
	public static final D_2 ļ = D_2.create("ARTIFACT_TYPE_ANNOTATION");
  /**
   * Constant denoting the DataObject artifact type.
   */
  public static final D_2 ć = D_2.create("ARTIFACT_TYPE_DATA_OBJECT");
  /**
   * Constant denoting the Group artifact type.
   */
  public static final D_2 Ą = D_2.create("ARTIFACT_TYPE_GROUP");
  /**
   * Constant denoting the DataStore artifact type.
   */
  public static final D_2 Đ = D_2.create("ARTIFACT_TYPE_DATA_STORE");
  /**
   * Constant denoting the Request Message artifact type.
   */
  public static final D_2 ĕ = D_2.create("ARTIFACT_TYPE_REQUEST_MESSAGE");
  /**
   * Constant denoting the Reply Message artifact type.
   */
  public static final D_2 Ĳ = D_2.create("ARTIFACT_TYPE_REPLY_MESSAGE");

  /**
   * Constant denoting the Conversation type.
   */
  public static final D_2 Ň = D_2.create("CONVERSATION_TYPE");
  /**
   * Constant denoting the Choreography type.
   */
  public static final D_2 CHOREOGRAPHY_TYPE = D_2.create("CHOREOGRAPHY_TYPE");

  /**
   * Constant denoting the Association connection type.
   */
	public static final D_2 ł = D_2.create("CONNECTION_TYPE_ASSOCIATION");
	/**
	 * Constant denoting the Directed Association connection type.
	 */
	public static final D_2 Ķ = D_2.create("CONNECTION_TYPE_DIRECTED_ASSOCIATION");
  /**
	 * Constant denoting the Bidirected Association connection type.
	 */
  public static final D_2 Ĺ = D_2.create("CONNECTION_TYPE_BIDIRECTED_ASSOCIATION");
	/**
   * Constant denoting the default Flow connection type.
   */
  public static final D_2 Ě = D_2.create("CONNECTION_TYPE_DEFAULT_FLOW");
  /**
   * Constant denoting the conditional Flow connection type.
   */
  public static final D_2 İ = D_2.create("CONNECTION_TYPE_CONDITIONAL_FLOW");
  /**
   * Constant denoting the message Flow connection type.
   */
  public static final D_2 Ŋ = D_2.create("CONNECTION_TYPE_MESSAGE_FLOW");
  /**
   * Constant denoting the sequence Flow connection type.
   */
  public static final D_2 ă = D_2.create("CONNECTION_TYPE_SEQUENCE_FLOW");
  /**
   * Constant denoting the conversation link connection type.
   */
  public static final D_2 Ē = D_2.create("CONNECTION_TYPE_CONVERSATION_LINK");
  /**
   * Constant denoting the forked conversation link connection type.
   */
  public static final D_2 CONNECTION_TYPE_FORKED_CONVERSATION_LINK = D_2.create("CONNECTION_TYPE_FORKED_CONVERSATION_LINK");

  /**
   * The name is both the toString() result and the TYPES_BY_NAME key. It must stay equal to the
   * field name for forName(F.toString()) == F to hold.
   */
  private final String name;

	// the lists of all types etc.
	private static final List ALL_TYPES;
	/**
	 * Every list below is wrapped with Collections.unmodifiableList, so callers of the getters
	 * cannot change membership.
	 */
	private static final List POOL_TYPES;
	/**
	 * Thirteen entries: the generic ċ, four stateless tasks, four tasks and four subprocesses.
	 */
	private static final List ACTIVITY_TYPES;
	/**
	 * This holds the task and subprocess constants but none of the STATELESS_TASK constants, and
	 * not the generic ċ. The generic type is handled through markers in
	 * isNonStatelessActivityType.
	 */
	private static final List NON_STATELESS_ACTIVITY_TYPES;
	/**
	 * SUBPROCESS_TYPES, TASK_TYPES and STATELESS_TASK_TYPES split the twelve concrete activity
	 * types into three disjoint groups of four.
	 */
	private static final List SUBPROCESS_TYPES;
	private static final List TASK_TYPES;
	private static final List STATELESS_TASK_TYPES;
	/**
	 * Each category list holds its constants once. Only ALL_TYPES repeats entries.
	 */
	private static final List GATEWAY_TYPES;
	private static final List EVENT_TYPES;
	private static final List ARTIFACT_TYPES;
	private static final List CONVERSATION_TYPES;
	private static final List CHOREOGRAPHY_TYPES;
	/**
	 * CONNECTION_TYPES is exactly the union of the four lists after it: 3 flow, 1 message flow, 3
	 * association and 2 conversation link types, 9 in all.
	 */
	private static final List CONNECTION_TYPES;
	private static final List FLOW_TYPES;
	private static final List MESSAGE_FLOW_TYPES;
	private static final List ASSOCIATION_TYPES;
	private static final List CONVERSATION_LINK_TYPES;
	
	static {
    // construct the type lists
    ArrayList list;
	  
		// all types
		list = new ArrayList();
		// The constants referenced here are already set, because their initialisers appear
		// textually before this static block. Moving this block above the constant declarations
		// would add nulls to every list.
		list.add(D_2.Ņ);
		// The pool constants are added in the same order as in POOL_TYPES.
		list.add(D_2.Ć);
		list.add(D_2.Č);
		list.add(D_2.ı);
		// The generic ċ is placed before the concrete activity kinds.
		list.add(ċ);
    // This first activity run follows the order of ACTIVITY_TYPES, so each stateless task stands
    // right before its task variant, and the four subprocesses follow.
    list.add(Ď);
		list.add(Ċ);
    list.add(ķ);
    list.add(ĺ);
    list.add(Ĵ);
    list.add(ģ);
    list.add(Ĉ);
    list.add(ĭ);
    list.add(ĳ);
    list.add(Ĩ);
    list.add(Ħ);
    list.add(ň);
		// The task and subprocess constants are added a second time here. getAllTypes() therefore
		// returns 53 entries for 45 distinct constants, and contains() is not affected.
		list.add(Ċ);
    list.add(ĺ);
    list.add(ģ);
    list.add(ĭ);
    list.add(ĳ);
    list.add(Ĩ);
    list.add(Ħ);
    list.add(ň);
		// Gateways are added in the same order as in GATEWAY_TYPES.
		list.add(Ŀ);
    list.add(ē);
    list.add(Ģ);
    list.add(ĥ);
    list.add(ŉ);
    list.add(ġ);
    list.add(ė);
    list.add(Ī);
		// Event constants are added in the same order as in EVENT_TYPES.
		list.add(D_2.ĸ);
    list.add(D_2.Ľ);
    list.add(D_2.ĉ);
    list.add(D_2.ī);
    list.add(D_2.Ă);
    list.add(D_2.ĵ);
    list.add(D_2.Ġ);
    list.add(D_2.Ĝ);
    list.add(D_2.č);
    list.add(D_2.Ĥ);
    list.add(D_2.Ł);
    list.add(D_2.ę);
    list.add(D_2.ŀ);
		// ć comes before ļ here, as it does in ARTIFACT_TYPES, unlike the order in which the
		// constants are declared.
		list.add(D_2.ć);
		list.add(D_2.ļ);
    list.add(D_2.Ą);
    list.add(D_2.Đ);
    list.add(D_2.ĕ);
    list.add(D_2.Ĳ);
		list.add(D_2.Ň);
		// This is the last entry. The list now holds 54 entries for 46 distinct constants, because
		// the eight task and subprocess constants appear twice; indexOf finds the first copy.
		list.add(D_2.CHOREOGRAPHY_TYPE);
		// No CONNECTION_TYPE constant is added to this list, so isType returns false for every
		// connection type.
		ALL_TYPES = Collections.unmodifiableList(list);
		
		// possible pool types
		list = new ArrayList();
		// Same four pool constants, in the same order as at the start of ALL_TYPES.
		list.add(D_2.Ņ);
		list.add(D_2.Ć);
		list.add(D_2.Č);
		list.add(D_2.ı);
		POOL_TYPES =  Collections.unmodifiableList(list);

		// possible activity types
		list = new ArrayList();
		// ċ is the first entry, so Č accepts the generic type without
		// needing any markers.
		list.add(ċ);
    // The remaining entries repeat, in the same order, the first activity run of ALL_TYPES.
    list.add(Ď);
    list.add(Ċ);
    list.add(ķ);
    list.add(ĺ);
    list.add(Ĵ);
    list.add(ģ);
    list.add(Ĉ);
    list.add(ĭ);
    list.add(ĳ);
    list.add(Ĩ);
    list.add(Ħ);
    list.add(ň);
    ACTIVITY_TYPES = Collections.unmodifiableList(list);

    // possible non-stateless activity types
    list = new ArrayList();
    // This is ACTIVITY_TYPES minus ċ and the four stateless task types: 13 - 1 - 4 = 8
    // entries.
    list.add(Ċ);
    list.add(ĺ);
    list.add(ģ);
    list.add(ĭ);
    list.add(ĳ);
    list.add(Ĩ);
    list.add(Ħ);
    list.add(ň);
    NON_STATELESS_ACTIVITY_TYPES = Collections.unmodifiableList(list);

		// possible subprocess types
		list = new ArrayList();
		// The order is plain, ad hoc, loop, multiple. The task and stateless task lists below keep
		// the same order.
		list.add(ĳ);
    list.add(Ĩ);
    list.add(Ħ);
    list.add(ň);
    SUBPROCESS_TYPES = Collections.unmodifiableList(list);

		// possible task types
		list = new ArrayList();
		list.add(Ċ);
    list.add(ĺ);
    list.add(ģ);
    list.add(ĭ);
    TASK_TYPES = Collections.unmodifiableList(list);

		// possible stateless task types
		list = new ArrayList();
		list.add(Ď);
    list.add(ķ);
    list.add(Ĵ);
    list.add(Ĉ);
    STATELESS_TASK_TYPES = Collections.unmodifiableList(list);
		
		// possible gateway types
		list = new ArrayList();
		// Eight gateways. Per their constant docs, the last two start a new process.
		list.add(Ŀ);
    list.add(ē);
    list.add(Ģ);
    list.add(ĥ);
    list.add(ŉ);
    list.add(ġ);
    list.add(ė);
    list.add(Ī);
		GATEWAY_TYPES = Collections.unmodifiableList(list);

		// possible event types
		list = new ArrayList();
		list.add(D_2.ĸ);
    list.add(D_2.Ľ);
    list.add(D_2.ĉ);
    list.add(D_2.ī);
    list.add(D_2.Ă);
    list.add(D_2.ĵ);
    list.add(D_2.Ġ);
    list.add(D_2.Ĝ);
    list.add(D_2.č);
    list.add(D_2.Ĥ);
    list.add(D_2.Ł);
    list.add(D_2.ę);
    list.add(D_2.ŀ);
		EVENT_TYPES = Collections.unmodifiableList(list);

		// possible artifact types
		list = new ArrayList();
		// Six artifacts, in the order they take in ALL_TYPES.
		list.add(D_2.ć);
		list.add(D_2.ļ);
    list.add(D_2.Ą);
    list.add(D_2.Đ);
    list.add(D_2.ĕ);
    list.add(D_2.Ĳ);
		ARTIFACT_TYPES = Collections.unmodifiableList(list);

		// possible conversations
		list = new ArrayList();
		// The only entry, so isConversationType is true for Ň alone.
		list.add(D_2.Ň);
		CONVERSATION_TYPES = Collections.unmodifiableList(list);

		// possible choreographies
		list = new ArrayList();
		// The only entry, so ā(D_2) is true for CHOREOGRAPHY_TYPE alone.
		list.add(D_2.CHOREOGRAPHY_TYPE);
		CHOREOGRAPHY_TYPES = Collections.unmodifiableList(list);

		// all connection types
		list = new ArrayList();
    // The connection types are kept apart from ALL_TYPES, and only this list and the four sublists
    // below contain them.
    list.add(ă);
    // The three flow types open this list in FLOW_TYPES order, and the two conversation links
    // close it.
    list.add(Ě);
    list.add(İ);
		list.add(ł);
		list.add(Ķ);
    list.add(Ĺ);
    list.add(Ŋ);
    list.add(Ē);
    list.add(CONNECTION_TYPE_FORKED_CONVERSATION_LINK);
    CONNECTION_TYPES = Collections.unmodifiableList(list);

		// the flow types
		list = new ArrayList();
    list.add(ă);
    list.add(Ě);
    list.add(İ);
    FLOW_TYPES = Collections.unmodifiableList(list);

		// the message flow types
		list = new ArrayList();
    // Ŋ is the only message flow type and appears in no other category list except
    // CONNECTION_TYPES.
    list.add(Ŋ);
    MESSAGE_FLOW_TYPES = Collections.unmodifiableList(list);
		
		// the association types
		list = new ArrayList();
		list.add(ł);
		list.add(Ķ);
    list.add(Ĺ);
    ASSOCIATION_TYPES = Collections.unmodifiableList(list);

		// the conversation link types
		list = new ArrayList();
    // These are link types between nodes. The conversation node type Ň is not among them.
    list.add(Ē);
    list.add(CONNECTION_TYPE_FORKED_CONVERSATION_LINK);
		CONVERSATION_LINK_TYPES = Collections.unmodifiableList(list);
	}

	/**
	 * Construction registers the instance by name as a side effect. A second instance with an
	 * existing name would silently replace the map entry, which is why creation goes through
	 * create().
	 */
	private D_2(String name) {
		// The name is stored before registration, so an instance is never in the map without its
		// name.
		this.name = name;
		// This runs during static initialisation, so TYPES_BY_NAME must be initialised textually
		// before the first constant.
		TYPES_BY_NAME.put(name, this);
	}

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // The same text is written by TypeConverter and read back by forName.
    return name;
  }

	/**
	 * This method creates a new <code>D_2</code> object with the specified
	 * name.
	 * If there is already a type with the given name, an
	 * <code>IllegalArgumentException</code> is thrown.
	 * @param name the name for the new type
	 * @return a new <code>D_2</code> instance
   * @throws IllegalArgumentException if there is already a type with the given name
	 */
	static D_2 create(String name) throws IllegalArgumentException{
		// check if the type already exists
		if (TYPES_BY_NAME.containsKey(name)) {
			// A duplicate name among the constants throws here during class initialisation. The
			// class then fails to load with an ExceptionInInitializerError.
			throw new IllegalArgumentException("Name exists");
		}
		// create has package access, so new types can only come from this package. Names are
		// compared with String.equals, so they are case-sensitive.
		return new D_2(name);
	}

  /**
   * Returns the D_2 with the given name from a pre-defined set of values.
   * The returned value is the same as the one accessible via a given static field<code>F</code>, i.e.
   * <code>D_2.forName(F.toString())==F</code>
   * Named values are: <dl>
   * <dt>Ņ</dt>
   * <dt>Ć</dt>
   * <dt>Č</dt>
   * <dt>ı</dt>
   * <dt>Ċ</dt>
   * <dt>ĺ</dt>
   * <dt>ģ</dt>
   * <dt>ĭ</dt>
   * <dt>ĳ</dt>
   * <dt>Ĩ</dt>
   * <dt>ċ</dt>
   * <dt>Ħ</dt>
   * <dt>ň</dt>
   * <dt>Ŀ</dt>
   * <dt>ē</dt>
   * <dt>Ģ</dt>
   * <dt>ĥ</dt>
   * <dt>ŉ</dt>
   * <dt>ġ</dt>
   * <dt>ė</dt>
   * <dt>Ī</dt>
   * <dt>ĸ</dt>
   * <dt>Ĝ</dt>
   * <dt>č</dt>
   * <dt>Ă</dt>
   * <dt>Ġ</dt>
   * <dt>ĵ</dt>
   * <dt>Ľ</dt>
   * <dt>Ł</dt>
   * <dt>Ĥ</dt>
   * <dt>ŀ</dt>
   * <dt>ĉ</dt>
   * <dt>ī</dt>
   * <dt>ę</dt>
   * <dt>ļ</dt>
   * <dt>ć</dt>
   * <dt>Ą</dt>
   * <dt>Đ</dt>
   * <dt>ĕ</dt>
   * <dt>Ĳ</dt>
   * <dt>Ď</dt>
   * <dt>ķ</dt>
   * <dt>Ĵ</dt>
   * <dt>Ĉ</dt>
   * <dt>CHOREOGRAPHY_TYPE</dt>
   * <dt>Ň</dt>
   * <dt>ł</dt>
   * <dt>Ě</dt>
   * <dt>İ</dt>
   * <dt>Ŋ</dt>
   * <dt>ă</dt>
	 * <dt>Ķ</dt>
   * <dt>Ĺ</dt>
   * <dt>Ē</dt>
   * <dt>CONNECTION_TYPE_FORKED_CONVERSATION_LINK</dt>
   * </dl>
   */
	public static D_2 forName(String name) {
		// This returns null for an unknown name and also for a null name, since HashMap accepts
		// null keys. It never throws.
		return (D_2) TYPES_BY_NAME.get(name);
	}

  /*
   * Returns all possible BPMN type enum constants.
   * @see #isType(D_2)
   */
  public static List getAllTypes() {
    // The same unmodifiable list is returned on every call, so an attempt to change it throws
    // UnsupportedOperationException.
    return ALL_TYPES;
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getAllTypes()}.
   */
  public static boolean isType(D_2 type) {
    // isListed uses List.contains and therefore equals. equals is not overridden here, so
    // membership means reference identity with one of the constants. A null type yields false.
    return isListed(type, getAllTypes());
  }

  /*
   * Returns all BPMN pool type enum constants.
   * @see #Ċ(D_2)
   */
  public static List getPoolTypes() {
    return POOL_TYPES;
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getPoolTypes()}.
   */
  public static boolean Ċ(D_2 type) {
    return isListed(type, getPoolTypes());
  }

  /*
   * Returns all BPMN activity type enum constants.
   * @see #Č(D_2)
   */
  public static List getActivityTypes() {
    return ACTIVITY_TYPES;
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getActivityTypes()}.
   */
  public static boolean Č(D_2 type) {
    // True for the generic ċ as well, unlike the marker-aware checks below, which need markers for
    // it.
    return isListed(type, getActivityTypes());
  }

  /*
   * Returns all the BPMN activity type enum constants that are not stateless.
   * @see #isNonStatelessActivityType(D_2, AA[])
   */
  public static List getNonStatelessActivityTypes() {
    // ċ is not listed. isNonStatelessActivityType(ċ) is false, because an empty marker array has
    // no state marker; passing AA.Ą or AA.Ă makes it true.
    return NON_STATELESS_ACTIVITY_TYPES;
  }

  /**
   * Convenience method equivalent to {@link #isNonStatelessActivityType(D_2, AA[])}
   * with an empty array for the optional BPMN markers argument.
   */
  public static boolean isNonStatelessActivityType(D_2 type) {
    // With no markers, the generic ċ only counts if AA.ą accepts an empty array.
    return isNonStatelessActivityType(type, new AA[0]);
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getNonStatelessActivityTypes()} types.
   * @param tokens the markers that are checked if <code>type</code> is the generic
   * {@link #ċ}.
   */
  public static boolean isNonStatelessActivityType(D_2 type, AA[] tokens) {
    // && binds tighter than ||. The markers are consulted only when type is exactly ċ,
    // and a listed concrete type returns true without calling AA.ą.
    return isListed(type, getNonStatelessActivityTypes()) || ċ.equals(type) && AA.ą(tokens);
  }

  /*
   * Returns all BPMN subprocess type enum constants.
   * @see #ă(D_2, AA[])
   */
  public static List getSubprocessTypes() {
    // isSubprocessType(ċ) is false. ċ counts as a subprocess only when AA.Ă is among its tokens.
    return SUBPROCESS_TYPES;
  }

  /**
   * Convenience method equivalent to {@link #ă(D_2, AA[])}
   * with an empty array for the optional BPMN markers argument.
   */
  public static boolean isSubprocessType(D_2 type) {
    // An empty marker array is passed, never null, so AA.Ă gets a non-null argument on this path.
    return ă(type, new AA[0]);
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getSubprocessTypes()} types.
   * @param tokens the markers that are checked if <code>type</code> is the generic
   * {@link #ċ}.
   */
  public static boolean ă(D_2 type, AA[] tokens) {
    // A concrete subprocess type short-circuits to true. The generic ċ depends
    // entirely on AA.Ă(tokens), and any other type yields false.
    return isListed(type, getSubprocessTypes()) || ċ.equals(type) && AA.Ă(tokens);
  }

  /*
   * Returns all BPMN task type enum constants.
   * @see #isTaskType(D_2, AA[])
   */
  public static List getTaskTypes() {
    // isTaskType(ċ) is false. ċ counts as a task only when AA.Ą is among its tokens, and with both
    // AA.Ą and AA.Ă it is also a subprocess.
    return TASK_TYPES;
  }

  /**
   * Convenience method equivalent to {@link #isTaskType(D_2, AA[])}
   * with an empty array for the optional BPMN markers argument.
   */
  public static boolean isTaskType(D_2 type) {
    // The empty array stands for "no markers". Whether that makes ċ a task is decided
    // by AA.ă.
    return isTaskType(type, new AA[0]);
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getTaskTypes()} types.
   * @param tokens the markers that are checked if <code>type</code> is the generic
   * {@link #ċ}.
   */
  public static boolean isTaskType(D_2 type, AA[] tokens) {
    // As with the other marker-aware checks, the tokens matter only for the generic ċ.
    return isListed(type, getTaskTypes()) || ċ.equals(type) && AA.ă(tokens);
  }

  /*
   * Returns all BPMN stateless task type enum constants.
   * @see #isStatelessTaskType(D_2, AA[])
   */
  public static List getStatelessTaskTypes() {
    // ċ is not listed, yet isStatelessTaskType(ċ) is true, because AA.ā finds no state marker in
    // an empty array. A null token array gives true as well.
    return STATELESS_TASK_TYPES;
  }

  /**
   * Convenience method equivalent to {@link #isStatelessTaskType(D_2, AA[])}
   * with an empty array for the optional BPMN markers argument.
   */
  public static boolean isStatelessTaskType(D_2 type) {
    // An empty array is passed, so the result for ċ is whatever AA.ā returns for no
    // markers.
    return isStatelessTaskType(type, new AA[0]);
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getStatelessTaskTypes()} types.
   * @param tokens the markers that are checked if <code>type</code> is the generic
   * {@link #ċ}.
   */
  public static boolean isStatelessTaskType(D_2 type, AA[] tokens) {
    // STATELESS_TASK_TYPES holds only the four stateless constants. Any other concrete activity
    // type gives false whatever the tokens.
    return isListed(type, getStatelessTaskTypes()) || ċ.equals(type) && AA.ā(tokens);
  }

  /*
   * Returns all BPMN gateway type enum constants.
   * @see #Ą(D_2)
   */
  public static List ď() {
    return GATEWAY_TYPES;
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #ď()}.
   */
  public static boolean Ą(D_2 type) {
    return isListed(type, ď());
  }

  /*
   * Returns all BPMN event type enum constants.
   * @see #đ(D_2)
   */
  public static List Č() {
    return EVENT_TYPES;
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #Č()}.
   */
  public static boolean đ(D_2 type) {
    // True for all thirteen event types, terminate included.
    return isListed(type, Č());
  }

  /*
   * Returns all BPMN artifact type enum constants.
   * @see #ď(D_2)
   */
  public static List getArtifactTypes() {
    return ARTIFACT_TYPES;
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getArtifactTypes()}.
   */
  public static boolean ď(D_2 type) {
    return isListed(type, getArtifactTypes());
  }

  /*
   * Returns all BPMN conversation type enum constants.
   * @see #isConversationType(D_2)
   */
  public static List getConversationTypes() {
    return CONVERSATION_TYPES;
  }

  /**
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getConversationTypes()}.
   */
  public static boolean isConversationType(D_2 type) {
    // The list holds only Ň, so this is the same as comparing with Ň.
    return isListed(type, getConversationTypes());
  }

  /*
   * Returns the BPMN choreography type enum constants.
   * @see #ā(D_2)
   */
  public static List getChoreographyTypes() {
    return CHOREOGRAPHY_TYPES;
  }

  /*
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getChoreographyTypes()}.
   */
  public static boolean ā(D_2 type) {
    return isListed(type, getChoreographyTypes());
  }

  /*
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #ą()}.
   */
  public static boolean ă(D_2 type) {
    // CONNECTION_TYPES is the only list that covers every connection constant, because ALL_TYPES
    // does not include them.
    return isListed(type, ą());
  }

  /*
   * Returns all BPMN connection type enum constants.
   * @see #ă(D_2)
   */
  public static List ą() {
    return CONNECTION_TYPES;
  }

  /*
   * Returns all BPMN connection type enum constants which denote flows.
   * @see #isFlowType(D_2)
   */
  public static List getFlowTypes() {
    return FLOW_TYPES;
  }

  /*
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getFlowTypes()}.
   */
  public static boolean isFlowType(D_2 type) {
    // FLOW_TYPES does not include Ŋ, which is only in
    // MESSAGE_FLOW_TYPES.
    return isListed(type, getFlowTypes());
  }

  /*
   * Returns all BPMN connection type enum constants which denote message flows.
   * @see #Ĉ(D_2)
   */
  public static List getMessageFlowTypes() {
    return MESSAGE_FLOW_TYPES;
  }

  /*
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getMessageFlowTypes()}.
   */
  public static boolean Ĉ(D_2 type) {
    // The list holds only Ŋ, so this is true for Ŋ alone.
    return isListed(type, getMessageFlowTypes());
  }

  /*
   * Returns all BPMN connection type enum constants which denote associations.
   * @see #Ď(D_2)
   */
  public static List getAssociationTypes() {
    return ASSOCIATION_TYPES;
  }

  /*
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getAssociationTypes()}.
   */
  public static boolean Ď(D_2 type) {
    // True only for ł, Ķ and Ĺ. Whether an association has a direction plays no part here.
    return isListed(type, getAssociationTypes());
  }

  /*
   * Returns all BPMN connection type enum constants which denote conversation links.
   * @see #isConversationLinkType(D_2)
   */
  public static List getConversationLinkTypes() {
    return CONVERSATION_LINK_TYPES;
  }

  /*
   * Checks whether the <code>D_2</code> instance
   * denotes one of the {@link #getConversationLinkTypes()}.
   */
  public static boolean isConversationLinkType(D_2 type) {
    // True for Ē and CONNECTION_TYPE_FORKED_CONVERSATION_LINK. The conversation node type Ň gives
    // false.
    return isListed(type, getConversationLinkTypes());
  }

  /**
   * The lists are at most 53 entries long, so the linear scan in contains() is enough here.
   */
  private static boolean isListed(Object item, List list) {
		// Every check goes through here, so the contents of each list alone decide the answer, and
		// a null item gives false because no list holds null.
		return list.contains(item);
	}
}
