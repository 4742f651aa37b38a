package com.syvoto.yfiles.A.A;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum for the type of a BPMN node or connection.
 */

public class BPMNTypeEnum {

	static {
		// This runs before TYPES_BY_NAME and the constants below are initialised, because static
		// blocks and static field initialisers run in textual order. It must therefore not touch
		// TYPES_BY_NAME or any BPMNTypeEnum constant.
		new com.syvoto.yfiles.A.B_2();

    // register the property converter and the public class name for this type
    y.E.l.Ă().ā(BPMNTypeEnum.class, new TypeConverter());
    // The public package name is assembled here. Only the class's simple name is appended to it.
    String prefix = "com.syvoto.yfiles.bpmn.view.";
    // This passes the public name "com.syvoto.yfiles.bpmn.view.BPMNTypeEnum" together with the
    // real class name of this class. A rename of this class therefore changes the second argument
    // but not the first.
    y.H.E.Ă(prefix + "BPMNTypeEnum", BPMNTypeEnum.class.getName());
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
      // The class passed here binds this converter to BPMNTypeEnum values only.
      super(BPMNTypeEnum.class);
    }

    /**
     * Text becomes the constant with exactly that name, through the TYPES_BY_NAME lookup. Unknown
     * or differently cased text yields null, not an exception.
     */
    protected Object ą(java.lang.String text) throws IllegalArgumentException
    {
      // This relies on every constant having been created by the time conversion runs. That holds
      // only after class initialisation has finished.
      return BPMNTypeEnum.forName(text);
    }

    /**
     * The value must not be null, since toString() is called on it directly. For a constant the
     * result is its name, so ą(ā(v)) == v for every constant v.
     */
    protected java.lang.String ā(Object value) throws IllegalArgumentException
    {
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
	public static final BPMNTypeEnum POOL_TYPE_EMPTY = BPMNTypeEnum.create("POOL_TYPE_EMPTY");

  /**
   * Constant denoting a Pool that only has Columns.
   */
	public static final BPMNTypeEnum POOL_TYPE_COLUMN = BPMNTypeEnum.create("POOL_TYPE_COLUMN");

  /**
   * Constant denoting a Pool that only has Lanes.
   */
	public static final BPMNTypeEnum POOL_TYPE_LANE = BPMNTypeEnum.create("POOL_TYPE_LANE");

  /**
   * Constant denoting a Pool that only has Lanes and within each Lane only has Columns.
   */
	public static final BPMNTypeEnum POOL_TYPE_LANE_AND_COLUMN = BPMNTypeEnum.create("POOL_TYPE_LANE_AND_COLUMN");

  /**
   * Constant denoting a generic activity type.
   */
	public static final BPMNTypeEnum ACTIVITY_TYPE = BPMNTypeEnum.create("ACTIVITY_TYPE");

  /**
   * Constant denoting a plain task type.
   */
	public static final BPMNTypeEnum ACTIVITY_TYPE_TASK_PLAIN = BPMNTypeEnum.create("ACTIVITY_TYPE_TASK_PLAIN");
  /**
   * Constant denoting an ad hoc task type.
   */
	public static final BPMNTypeEnum ACTIVITY_TYPE_TASK_AD_HOC = BPMNTypeEnum.create("ACTIVITY_TYPE_TASK_AD_HOC");
  /**
   * Constant denoting a looped task type.
   */
	public static final BPMNTypeEnum ACTIVITY_TYPE_TASK_LOOP = BPMNTypeEnum.create("ACTIVITY_TYPE_TASK_LOOP");
  /**
   * Constant denoting a multiple task type.
   */
	public static final BPMNTypeEnum ACTIVITY_TYPE_TASK_MULTIPLE = BPMNTypeEnum.create("ACTIVITY_TYPE_TASK_MULTIPLE");
	/**
   * Constant denoting a plain subprocess type.
   */
	public static final BPMNTypeEnum ACTIVITY_TYPE_SUBPROCESS_PLAIN = BPMNTypeEnum.create("ACTIVITY_TYPE_SUBPROCESS_PLAIN");
  /**
   * Constant denoting an ad hoc subprocess type.
   */
  public static final BPMNTypeEnum ACTIVITY_TYPE_SUBPROCESS_AD_HOC = BPMNTypeEnum.create("ACTIVITY_TYPE_SUBPROCESS_AD_HOC");
  /**
   * Constant denoting a looped subprocess type.
   */
  public static final BPMNTypeEnum ACTIVITY_TYPE_SUBPROCESS_LOOP = BPMNTypeEnum.create("ACTIVITY_TYPE_SUBPROCESS_LOOP");
  /**
   * Constant denoting a multiple subprocess type.
   */
  public static final BPMNTypeEnum ACTIVITY_TYPE_SUBPROCESS_MULTIPLE = BPMNTypeEnum.create("ACTIVITY_TYPE_SUBPROCESS_MULTIPLE");

  /**
   * Constant denoting a plain stateless task type.
   */
  public static final BPMNTypeEnum ACTIVITY_TYPE_STATELESS_TASK_PLAIN = BPMNTypeEnum.create("ACTIVITY_TYPE_STATELESS_TASK_PLAIN");
  /**
   * Constant denoting an ad hoc stateless task type.
   */
  public static final BPMNTypeEnum ACTIVITY_TYPE_STATELESS_TASK_AD_HOC = BPMNTypeEnum.create("ACTIVITY_TYPE_STATELESS_TASK_AD_HOC");
  /**
   * Constant denoting a looped stateless task type.
   */
  public static final BPMNTypeEnum ACTIVITY_TYPE_STATELESS_TASK_LOOP = BPMNTypeEnum.create("ACTIVITY_TYPE_STATELESS_TASK_LOOP");
  /**
   * Constant denoting a multiple stateless task type.
   */
  public static final BPMNTypeEnum ACTIVITY_TYPE_STATELESS_TASK_MULTIPLE = BPMNTypeEnum.create("ACTIVITY_TYPE_STATELESS_TASK_MULTIPLE");

  /**
   * Constant denoting a plain gateway type.
   */
	public static final BPMNTypeEnum GATEWAY_TYPE_PLAIN = BPMNTypeEnum.create("GATEWAY_TYPE_PLAIN");
  /**
   * Constant denoting an exclusive gateway type.
   */
  public static final BPMNTypeEnum GATEWAY_TYPE_DATA_BASED_EXCLUSIVE = BPMNTypeEnum.create("GATEWAY_TYPE_DATA_BASED_EXCLUSIVE");
  /**
   * Constant denoting an inclusive gateway type.
   */
  public static final BPMNTypeEnum GATEWAY_TYPE_INCLUSIVE = BPMNTypeEnum.create("GATEWAY_TYPE_INCLUSIVE");
  /**
   * Constant denoting an parallel gateway type.
   */
  public static final BPMNTypeEnum GATEWAY_TYPE_PARALLEL = BPMNTypeEnum.create("GATEWAY_TYPE_PARALLEL");
  /**
   * Constant denoting a complex gateway type.
   */
  public static final BPMNTypeEnum GATEWAY_TYPE_COMPLEX = BPMNTypeEnum.create("GATEWAY_TYPE_COMPLEX");
  /**
   * Constant denoting an event based exclusive gateway type.
   */
  public static final BPMNTypeEnum GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE = BPMNTypeEnum.create("GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE");
  /**
   * Constant denoting an event based exclusive gateway type which starts a new process.
   */
  public static final BPMNTypeEnum GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE_START_PROCESS = BPMNTypeEnum.create("GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE_START_PROCESS");
  /**
   * Constant denoting a parallel event based gateway type which starts a new process.
   */
  public static final BPMNTypeEnum GATEWAY_TYPE_PARALLEL_EVENT_BASED_EXCLUSIVE_START_PROCESS = BPMNTypeEnum.create("GATEWAY_TYPE_PARALLEL_EVENT_BASED_EXCLUSIVE_START_PROCESS");

  /**
   * Constant denoting a plain event type.
   */
	public static final BPMNTypeEnum EVENT_TYPE_PLAIN = BPMNTypeEnum.create("EVENT_TYPE_PLAIN");
  /**
   * Constant denoting an cancel event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_CANCEL = BPMNTypeEnum.create("EVENT_TYPE_CANCEL");
  /**
   * Constant denoting an compensation event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_COMPENSATION = BPMNTypeEnum.create("EVENT_TYPE_COMPENSATION");
  /**
   * Constant denoting an conditional event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_CONDITIONAL = BPMNTypeEnum.create("EVENT_TYPE_CONDITIONAL");
  /**
   * Constant denoting an error event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_ERROR = BPMNTypeEnum.create("EVENT_TYPE_ERROR");
  /**
   * Constant denoting a link event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_LINK = BPMNTypeEnum.create("EVENT_TYPE_LINK");
  /**
   * Constant denoting an message event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_MESSAGE = BPMNTypeEnum.create("EVENT_TYPE_MESSAGE");
  /**
   * Constant denoting an multiple event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_MULTIPLE = BPMNTypeEnum.create("EVENT_TYPE_MULTIPLE");
  /**
   * Constant denoting an signal event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_SIGNAL = BPMNTypeEnum.create("EVENT_TYPE_SIGNAL");
  /**
   * Constant denoting an terminate event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_TERMINATE = BPMNTypeEnum.create("EVENT_TYPE_TERMINATE");
  /**
   * Constant denoting an timer event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_TIMER = BPMNTypeEnum.create("EVENT_TYPE_TIMER");
  /**
   * Constant denoting an escalation event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_ESCALATION = BPMNTypeEnum.create("EVENT_TYPE_ESCALATION");
  /**
   * Constant denoting an parallel multiple event type.
   */
  public static final BPMNTypeEnum EVENT_TYPE_PARALLEL_MULTIPLE = BPMNTypeEnum.create("EVENT_TYPE_PARALLEL_MULTIPLE");

  /**
   * Constant denoting the Annotation artifact type.
   */
	public static final BPMNTypeEnum ARTIFACT_TYPE_ANNOTATION = BPMNTypeEnum.create("ARTIFACT_TYPE_ANNOTATION");
  /**
   * Constant denoting the DataObject artifact type.
   */
  public static final BPMNTypeEnum ARTIFACT_TYPE_DATA_OBJECT = BPMNTypeEnum.create("ARTIFACT_TYPE_DATA_OBJECT");
  /**
   * Constant denoting the Group artifact type.
   */
  public static final BPMNTypeEnum ARTIFACT_TYPE_GROUP = BPMNTypeEnum.create("ARTIFACT_TYPE_GROUP");
  /**
   * Constant denoting the DataStore artifact type.
   */
  public static final BPMNTypeEnum ARTIFACT_TYPE_DATA_STORE = BPMNTypeEnum.create("ARTIFACT_TYPE_DATA_STORE");
  /**
   * Constant denoting the Request Message artifact type.
   */
  public static final BPMNTypeEnum ARTIFACT_TYPE_REQUEST_MESSAGE = BPMNTypeEnum.create("ARTIFACT_TYPE_REQUEST_MESSAGE");
  /**
   * Constant denoting the Reply Message artifact type.
   */
  public static final BPMNTypeEnum ARTIFACT_TYPE_REPLY_MESSAGE = BPMNTypeEnum.create("ARTIFACT_TYPE_REPLY_MESSAGE");

  /**
   * Constant denoting the Conversation type.
   */
  public static final BPMNTypeEnum CONVERSATION_TYPE = BPMNTypeEnum.create("CONVERSATION_TYPE");
  /**
   * Constant denoting the Choreography type.
   */
  public static final BPMNTypeEnum CHOREOGRAPHY_TYPE = BPMNTypeEnum.create("CHOREOGRAPHY_TYPE");

  /**
   * Constant denoting the Association connection type.
   */
	public static final BPMNTypeEnum CONNECTION_TYPE_ASSOCIATION = BPMNTypeEnum.create("CONNECTION_TYPE_ASSOCIATION");
	/**
	 * Constant denoting the Directed Association connection type.
	 */
	public static final BPMNTypeEnum CONNECTION_TYPE_DIRECTED_ASSOCIATION = BPMNTypeEnum.create("CONNECTION_TYPE_DIRECTED_ASSOCIATION");
  /**
	 * Constant denoting the Bidirected Association connection type.
	 */
  public static final BPMNTypeEnum CONNECTION_TYPE_BIDIRECTED_ASSOCIATION = BPMNTypeEnum.create("CONNECTION_TYPE_BIDIRECTED_ASSOCIATION");
	/**
   * Constant denoting the default Flow connection type.
   */
  public static final BPMNTypeEnum CONNECTION_TYPE_DEFAULT_FLOW = BPMNTypeEnum.create("CONNECTION_TYPE_DEFAULT_FLOW");
  /**
   * Constant denoting the conditional Flow connection type.
   */
  public static final BPMNTypeEnum CONNECTION_TYPE_CONDITIONAL_FLOW = BPMNTypeEnum.create("CONNECTION_TYPE_CONDITIONAL_FLOW");
  /**
   * Constant denoting the message Flow connection type.
   */
  public static final BPMNTypeEnum CONNECTION_TYPE_MESSAGE_FLOW = BPMNTypeEnum.create("CONNECTION_TYPE_MESSAGE_FLOW");
  /**
   * Constant denoting the sequence Flow connection type.
   */
  public static final BPMNTypeEnum CONNECTION_TYPE_SEQUENCE_FLOW = BPMNTypeEnum.create("CONNECTION_TYPE_SEQUENCE_FLOW");
  /**
   * Constant denoting the conversation link connection type.
   */
  public static final BPMNTypeEnum CONNECTION_TYPE_CONVERSATION_LINK = BPMNTypeEnum.create("CONNECTION_TYPE_CONVERSATION_LINK");
  /**
   * Constant denoting the forked conversation link connection type.
   */
  public static final BPMNTypeEnum CONNECTION_TYPE_FORKED_CONVERSATION_LINK = BPMNTypeEnum.create("CONNECTION_TYPE_FORKED_CONVERSATION_LINK");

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
	private static final List ACTIVITY_TYPES;
	/**
	 * This holds the task and subprocess constants but none of the STATELESS_TASK constants, and
	 * not the generic ACTIVITY_TYPE. The generic type is handled through markers in
	 * isNonStatelessActivityType.
	 */
	private static final List NON_STATELESS_ACTIVITY_TYPES;
	private static final List SUBPROCESS_TYPES;
	private static final List TASK_TYPES;
	private static final List STATELESS_TASK_TYPES;
	private static final List GATEWAY_TYPES;
	private static final List EVENT_TYPES;
	private static final List ARTIFACT_TYPES;
	private static final List CONVERSATION_TYPES;
	private static final List CHOREOGRAPHY_TYPES;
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
		list.add(BPMNTypeEnum.POOL_TYPE_LANE_AND_COLUMN);
		list.add(BPMNTypeEnum.POOL_TYPE_LANE);
		list.add(BPMNTypeEnum.POOL_TYPE_COLUMN);
		list.add(BPMNTypeEnum.POOL_TYPE_EMPTY);
		// The generic ACTIVITY_TYPE is placed before the concrete activity kinds.
		list.add(ACTIVITY_TYPE);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_PLAIN);
		list.add(ACTIVITY_TYPE_TASK_PLAIN);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_AD_HOC);
    list.add(ACTIVITY_TYPE_TASK_AD_HOC);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_LOOP);
    list.add(ACTIVITY_TYPE_TASK_LOOP);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_MULTIPLE);
    list.add(ACTIVITY_TYPE_TASK_MULTIPLE);
    list.add(ACTIVITY_TYPE_SUBPROCESS_PLAIN);
    list.add(ACTIVITY_TYPE_SUBPROCESS_AD_HOC);
    list.add(ACTIVITY_TYPE_SUBPROCESS_LOOP);
    list.add(ACTIVITY_TYPE_SUBPROCESS_MULTIPLE);
		// The task and subprocess constants are added a second time here. getAllTypes() therefore
		// returns 53 entries for 45 distinct constants, and contains() is not affected.
		list.add(ACTIVITY_TYPE_TASK_PLAIN);
    list.add(ACTIVITY_TYPE_TASK_AD_HOC);
    list.add(ACTIVITY_TYPE_TASK_LOOP);
    list.add(ACTIVITY_TYPE_TASK_MULTIPLE);
    list.add(ACTIVITY_TYPE_SUBPROCESS_PLAIN);
    list.add(ACTIVITY_TYPE_SUBPROCESS_AD_HOC);
    list.add(ACTIVITY_TYPE_SUBPROCESS_LOOP);
    list.add(ACTIVITY_TYPE_SUBPROCESS_MULTIPLE);
		list.add(GATEWAY_TYPE_PLAIN);
    list.add(GATEWAY_TYPE_DATA_BASED_EXCLUSIVE);
    list.add(GATEWAY_TYPE_INCLUSIVE);
    list.add(GATEWAY_TYPE_PARALLEL);
    list.add(GATEWAY_TYPE_COMPLEX);
    list.add(GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE);
    list.add(GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE_START_PROCESS);
    list.add(GATEWAY_TYPE_PARALLEL_EVENT_BASED_EXCLUSIVE_START_PROCESS);
		// Event constants are added in the same order as in EVENT_TYPES.
		list.add(BPMNTypeEnum.EVENT_TYPE_PLAIN);
    list.add(BPMNTypeEnum.EVENT_TYPE_MESSAGE);
    list.add(BPMNTypeEnum.EVENT_TYPE_TIMER);
    list.add(BPMNTypeEnum.EVENT_TYPE_ESCALATION);
    list.add(BPMNTypeEnum.EVENT_TYPE_CONDITIONAL);
    list.add(BPMNTypeEnum.EVENT_TYPE_LINK);
    list.add(BPMNTypeEnum.EVENT_TYPE_ERROR);
    list.add(BPMNTypeEnum.EVENT_TYPE_CANCEL);
    list.add(BPMNTypeEnum.EVENT_TYPE_COMPENSATION);
    list.add(BPMNTypeEnum.EVENT_TYPE_SIGNAL);
    list.add(BPMNTypeEnum.EVENT_TYPE_MULTIPLE);
    list.add(BPMNTypeEnum.EVENT_TYPE_PARALLEL_MULTIPLE);
    list.add(BPMNTypeEnum.EVENT_TYPE_TERMINATE);
		list.add(BPMNTypeEnum.ARTIFACT_TYPE_DATA_OBJECT);
		list.add(BPMNTypeEnum.ARTIFACT_TYPE_ANNOTATION);
    list.add(BPMNTypeEnum.ARTIFACT_TYPE_GROUP);
    list.add(BPMNTypeEnum.ARTIFACT_TYPE_DATA_STORE);
    list.add(BPMNTypeEnum.ARTIFACT_TYPE_REQUEST_MESSAGE);
    list.add(BPMNTypeEnum.ARTIFACT_TYPE_REPLY_MESSAGE);
		list.add(BPMNTypeEnum.CONVERSATION_TYPE);
		list.add(BPMNTypeEnum.CHOREOGRAPHY_TYPE);
		// No CONNECTION_TYPE constant is added to this list, so isType returns false for every
		// connection type.
		ALL_TYPES = Collections.unmodifiableList(list);
		
		// possible pool types
		list = new ArrayList();
		list.add(BPMNTypeEnum.POOL_TYPE_LANE_AND_COLUMN);
		list.add(BPMNTypeEnum.POOL_TYPE_LANE);
		list.add(BPMNTypeEnum.POOL_TYPE_COLUMN);
		list.add(BPMNTypeEnum.POOL_TYPE_EMPTY);
		POOL_TYPES =  Collections.unmodifiableList(list);

		// possible activity types
		list = new ArrayList();
		// ACTIVITY_TYPE is the first entry, so isActivityType accepts the generic type without
		// needing any markers.
		list.add(ACTIVITY_TYPE);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_PLAIN);
    list.add(ACTIVITY_TYPE_TASK_PLAIN);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_AD_HOC);
    list.add(ACTIVITY_TYPE_TASK_AD_HOC);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_LOOP);
    list.add(ACTIVITY_TYPE_TASK_LOOP);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_MULTIPLE);
    list.add(ACTIVITY_TYPE_TASK_MULTIPLE);
    list.add(ACTIVITY_TYPE_SUBPROCESS_PLAIN);
    list.add(ACTIVITY_TYPE_SUBPROCESS_AD_HOC);
    list.add(ACTIVITY_TYPE_SUBPROCESS_LOOP);
    list.add(ACTIVITY_TYPE_SUBPROCESS_MULTIPLE);
    ACTIVITY_TYPES = Collections.unmodifiableList(list);

    // possible non-stateless activity types
    list = new ArrayList();
    // This is ACTIVITY_TYPES minus ACTIVITY_TYPE and the four stateless task types: 13 - 1 - 4 = 8
    // entries.
    list.add(ACTIVITY_TYPE_TASK_PLAIN);
    list.add(ACTIVITY_TYPE_TASK_AD_HOC);
    list.add(ACTIVITY_TYPE_TASK_LOOP);
    list.add(ACTIVITY_TYPE_TASK_MULTIPLE);
    list.add(ACTIVITY_TYPE_SUBPROCESS_PLAIN);
    list.add(ACTIVITY_TYPE_SUBPROCESS_AD_HOC);
    list.add(ACTIVITY_TYPE_SUBPROCESS_LOOP);
    list.add(ACTIVITY_TYPE_SUBPROCESS_MULTIPLE);
    NON_STATELESS_ACTIVITY_TYPES = Collections.unmodifiableList(list);

		// possible subprocess types
		list = new ArrayList();
		list.add(ACTIVITY_TYPE_SUBPROCESS_PLAIN);
    list.add(ACTIVITY_TYPE_SUBPROCESS_AD_HOC);
    list.add(ACTIVITY_TYPE_SUBPROCESS_LOOP);
    list.add(ACTIVITY_TYPE_SUBPROCESS_MULTIPLE);
    SUBPROCESS_TYPES = Collections.unmodifiableList(list);

		// possible task types
		list = new ArrayList();
		list.add(ACTIVITY_TYPE_TASK_PLAIN);
    list.add(ACTIVITY_TYPE_TASK_AD_HOC);
    list.add(ACTIVITY_TYPE_TASK_LOOP);
    list.add(ACTIVITY_TYPE_TASK_MULTIPLE);
    TASK_TYPES = Collections.unmodifiableList(list);

		// possible stateless task types
		list = new ArrayList();
		list.add(ACTIVITY_TYPE_STATELESS_TASK_PLAIN);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_AD_HOC);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_LOOP);
    list.add(ACTIVITY_TYPE_STATELESS_TASK_MULTIPLE);
    STATELESS_TASK_TYPES = Collections.unmodifiableList(list);
		
		// possible gateway types
		list = new ArrayList();
		list.add(GATEWAY_TYPE_PLAIN);
    list.add(GATEWAY_TYPE_DATA_BASED_EXCLUSIVE);
    list.add(GATEWAY_TYPE_INCLUSIVE);
    list.add(GATEWAY_TYPE_PARALLEL);
    list.add(GATEWAY_TYPE_COMPLEX);
    list.add(GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE);
    list.add(GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE_START_PROCESS);
    list.add(GATEWAY_TYPE_PARALLEL_EVENT_BASED_EXCLUSIVE_START_PROCESS);
		GATEWAY_TYPES = Collections.unmodifiableList(list);

		// possible event types
		list = new ArrayList();
		list.add(BPMNTypeEnum.EVENT_TYPE_PLAIN);
    list.add(BPMNTypeEnum.EVENT_TYPE_MESSAGE);
    list.add(BPMNTypeEnum.EVENT_TYPE_TIMER);
    list.add(BPMNTypeEnum.EVENT_TYPE_ESCALATION);
    list.add(BPMNTypeEnum.EVENT_TYPE_CONDITIONAL);
    list.add(BPMNTypeEnum.EVENT_TYPE_LINK);
    list.add(BPMNTypeEnum.EVENT_TYPE_ERROR);
    list.add(BPMNTypeEnum.EVENT_TYPE_CANCEL);
    list.add(BPMNTypeEnum.EVENT_TYPE_COMPENSATION);
    list.add(BPMNTypeEnum.EVENT_TYPE_SIGNAL);
    list.add(BPMNTypeEnum.EVENT_TYPE_MULTIPLE);
    list.add(BPMNTypeEnum.EVENT_TYPE_PARALLEL_MULTIPLE);
    list.add(BPMNTypeEnum.EVENT_TYPE_TERMINATE);
		EVENT_TYPES = Collections.unmodifiableList(list);

		// possible artifact types
		list = new ArrayList();
		list.add(BPMNTypeEnum.ARTIFACT_TYPE_DATA_OBJECT);
		list.add(BPMNTypeEnum.ARTIFACT_TYPE_ANNOTATION);
    list.add(BPMNTypeEnum.ARTIFACT_TYPE_GROUP);
    list.add(BPMNTypeEnum.ARTIFACT_TYPE_DATA_STORE);
    list.add(BPMNTypeEnum.ARTIFACT_TYPE_REQUEST_MESSAGE);
    list.add(BPMNTypeEnum.ARTIFACT_TYPE_REPLY_MESSAGE);
		ARTIFACT_TYPES = Collections.unmodifiableList(list);

		// possible conversations
		list = new ArrayList();
		list.add(BPMNTypeEnum.CONVERSATION_TYPE);
		CONVERSATION_TYPES = Collections.unmodifiableList(list);

		// possible choreographies
		list = new ArrayList();
		list.add(BPMNTypeEnum.CHOREOGRAPHY_TYPE);
		CHOREOGRAPHY_TYPES = Collections.unmodifiableList(list);

		// all connection types
		list = new ArrayList();
    // The connection types are kept apart from ALL_TYPES, and only this list and the four sublists
    // below contain them.
    list.add(CONNECTION_TYPE_SEQUENCE_FLOW);
    list.add(CONNECTION_TYPE_DEFAULT_FLOW);
    list.add(CONNECTION_TYPE_CONDITIONAL_FLOW);
		list.add(CONNECTION_TYPE_ASSOCIATION);
		list.add(CONNECTION_TYPE_DIRECTED_ASSOCIATION);
    list.add(CONNECTION_TYPE_BIDIRECTED_ASSOCIATION);
    list.add(CONNECTION_TYPE_MESSAGE_FLOW);
    list.add(CONNECTION_TYPE_CONVERSATION_LINK);
    list.add(CONNECTION_TYPE_FORKED_CONVERSATION_LINK);
    CONNECTION_TYPES = Collections.unmodifiableList(list);

		// the flow types
		list = new ArrayList();
    list.add(CONNECTION_TYPE_SEQUENCE_FLOW);
    list.add(CONNECTION_TYPE_DEFAULT_FLOW);
    list.add(CONNECTION_TYPE_CONDITIONAL_FLOW);
    FLOW_TYPES = Collections.unmodifiableList(list);

		// the message flow types
		list = new ArrayList();
    list.add(CONNECTION_TYPE_MESSAGE_FLOW);
    MESSAGE_FLOW_TYPES = Collections.unmodifiableList(list);
		
		// the association types
		list = new ArrayList();
		list.add(CONNECTION_TYPE_ASSOCIATION);
		list.add(CONNECTION_TYPE_DIRECTED_ASSOCIATION);
    list.add(CONNECTION_TYPE_BIDIRECTED_ASSOCIATION);
    ASSOCIATION_TYPES = Collections.unmodifiableList(list);

		// the conversation link types
		list = new ArrayList();
    list.add(CONNECTION_TYPE_CONVERSATION_LINK);
    list.add(CONNECTION_TYPE_FORKED_CONVERSATION_LINK);
		CONVERSATION_LINK_TYPES = Collections.unmodifiableList(list);
	}

	/**
	 * Construction registers the instance by name as a side effect. A second instance with an
	 * existing name would silently replace the map entry, which is why creation goes through
	 * create().
	 */
	private BPMNTypeEnum(String name) {
		this.name = name;
		// This runs during static initialisation, so TYPES_BY_NAME must be initialised textually
		// before the first constant.
		TYPES_BY_NAME.put(name, this);
	}

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return name;
  }

	/**
	 * This method creates a new <code>BPMNTypeEnum</code> object with the specified
	 * name.
	 * If there is already a type with the given name, an
	 * <code>IllegalArgumentException</code> is thrown.
	 * @param name the name for the new type
	 * @return a new <code>BPMNTypeEnum</code> instance
   * @throws IllegalArgumentException if there is already a type with the given name
	 */
	static BPMNTypeEnum create(String name) throws IllegalArgumentException{
		// check if the type already exists
		if (TYPES_BY_NAME.containsKey(name)) {
			// A duplicate name among the constants throws here during class initialisation. The
			// class then fails to load with an ExceptionInInitializerError.
			throw new IllegalArgumentException("Name exists");
		}
		// create has package access, so new types can only come from this package. Names are
		// compared with String.equals, so they are case-sensitive.
		return new BPMNTypeEnum(name);
	}

  /**
   * Returns the BPMNTypeEnum with the given name from a pre-defined set of values.
   * The returned value is the same as the one accessible via a given static field<code>F</code>, i.e.
   * <code>BPMNTypeEnum.forName(F.toString())==F</code>
   * Named values are: <dl>
   * <dt>POOL_TYPE_LANE_AND_COLUMN</dt>
   * <dt>POOL_TYPE_LANE</dt>
   * <dt>POOL_TYPE_COLUMN</dt>
   * <dt>POOL_TYPE_EMPTY</dt>
   * <dt>ACTIVITY_TYPE_TASK_PLAIN</dt>
   * <dt>ACTIVITY_TYPE_TASK_AD_HOC</dt>
   * <dt>ACTIVITY_TYPE_TASK_LOOP</dt>
   * <dt>ACTIVITY_TYPE_TASK_MULTIPLE</dt>
   * <dt>ACTIVITY_TYPE_SUBPROCESS_PLAIN</dt>
   * <dt>ACTIVITY_TYPE_SUBPROCESS_AD_HOC</dt>
   * <dt>ACTIVITY_TYPE</dt>
   * <dt>ACTIVITY_TYPE_SUBPROCESS_LOOP</dt>
   * <dt>ACTIVITY_TYPE_SUBPROCESS_MULTIPLE</dt>
   * <dt>GATEWAY_TYPE_PLAIN</dt>
   * <dt>GATEWAY_TYPE_DATA_BASED_EXCLUSIVE</dt>
   * <dt>GATEWAY_TYPE_INCLUSIVE</dt>
   * <dt>GATEWAY_TYPE_PARALLEL</dt>
   * <dt>GATEWAY_TYPE_COMPLEX</dt>
   * <dt>GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE</dt>
   * <dt>GATEWAY_TYPE_EVENT_BASED_EXCLUSIVE_START_PROCESS</dt>
   * <dt>GATEWAY_TYPE_PARALLEL_EVENT_BASED_EXCLUSIVE_START_PROCESS</dt>
   * <dt>EVENT_TYPE_PLAIN</dt>
   * <dt>EVENT_TYPE_CANCEL</dt>
   * <dt>EVENT_TYPE_COMPENSATION</dt>
   * <dt>EVENT_TYPE_CONDITIONAL</dt>
   * <dt>EVENT_TYPE_ERROR</dt>
   * <dt>EVENT_TYPE_LINK</dt>
   * <dt>EVENT_TYPE_MESSAGE</dt>
   * <dt>EVENT_TYPE_MULTIPLE</dt>
   * <dt>EVENT_TYPE_SIGNAL</dt>
   * <dt>EVENT_TYPE_TERMINATE</dt>
   * <dt>EVENT_TYPE_TIMER</dt>
   * <dt>EVENT_TYPE_ESCALATION</dt>
   * <dt>EVENT_TYPE_PARALLEL_MULTIPLE</dt>
   * <dt>ARTIFACT_TYPE_ANNOTATION</dt>
   * <dt>ARTIFACT_TYPE_DATA_OBJECT</dt>
   * <dt>ARTIFACT_TYPE_GROUP</dt>
   * <dt>ARTIFACT_TYPE_DATA_STORE</dt>
   * <dt>ARTIFACT_TYPE_REQUEST_MESSAGE</dt>
   * <dt>ARTIFACT_TYPE_REPLY_MESSAGE</dt>
   * <dt>ACTIVITY_TYPE_STATELESS_TASK_PLAIN</dt>
   * <dt>ACTIVITY_TYPE_STATELESS_TASK_AD_HOC</dt>
   * <dt>ACTIVITY_TYPE_STATELESS_TASK_LOOP</dt>
   * <dt>ACTIVITY_TYPE_STATELESS_TASK_MULTIPLE</dt>
   * <dt>CHOREOGRAPHY_TYPE</dt>
   * <dt>CONVERSATION_TYPE</dt>
   * <dt>CONNECTION_TYPE_ASSOCIATION</dt>
   * <dt>CONNECTION_TYPE_DEFAULT_FLOW</dt>
   * <dt>CONNECTION_TYPE_CONDITIONAL_FLOW</dt>
   * <dt>CONNECTION_TYPE_MESSAGE_FLOW</dt>
   * <dt>CONNECTION_TYPE_SEQUENCE_FLOW</dt>
	 * <dt>CONNECTION_TYPE_DIRECTED_ASSOCIATION</dt>
   * <dt>CONNECTION_TYPE_BIDIRECTED_ASSOCIATION</dt>
   * <dt>CONNECTION_TYPE_CONVERSATION_LINK</dt>
   * <dt>CONNECTION_TYPE_FORKED_CONVERSATION_LINK</dt>
   * </dl>
   */
	public static BPMNTypeEnum forName(String name) {
		// This returns null for an unknown name and also for a null name, since HashMap accepts
		// null keys. It never throws.
		return (BPMNTypeEnum) TYPES_BY_NAME.get(name);
	}

  /*
   * Returns all possible BPMN type enum constants.
   * @see #isType(BPMNTypeEnum)
   */
  public static List getAllTypes() {
    return ALL_TYPES;
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getAllTypes()}.
   */
  public static boolean isType(BPMNTypeEnum type) {
    // isListed uses List.contains and therefore equals. equals is not overridden here, so
    // membership means reference identity with one of the constants. A null type yields false.
    return isListed(type, getAllTypes());
  }

  /*
   * Returns all BPMN pool type enum constants.
   * @see #isPoolType(BPMNTypeEnum)
   */
  public static List getPoolTypes() {
    return POOL_TYPES;
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getPoolTypes()}.
   */
  public static boolean isPoolType(BPMNTypeEnum type) {
    return isListed(type, getPoolTypes());
  }

  /*
   * Returns all BPMN activity type enum constants.
   * @see #isActivityType(BPMNTypeEnum)
   */
  public static List getActivityTypes() {
    return ACTIVITY_TYPES;
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getActivityTypes()}.
   */
  public static boolean isActivityType(BPMNTypeEnum type) {
    return isListed(type, getActivityTypes());
  }

  /*
   * Returns all the BPMN activity type enum constants that are not stateless.
   * @see #isNonStatelessActivityType(BPMNTypeEnum, AA[])
   */
  public static List getNonStatelessActivityTypes() {
    return NON_STATELESS_ACTIVITY_TYPES;
  }

  /**
   * Convenience method equivalent to {@link #isNonStatelessActivityType(BPMNTypeEnum, AA[])}
   * with an empty array for the optional BPMN markers argument.
   */
  public static boolean isNonStatelessActivityType(BPMNTypeEnum type) {
    // With no markers, the generic ACTIVITY_TYPE only counts if AA.ą accepts an empty array.
    return isNonStatelessActivityType(type, new AA[0]);
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getNonStatelessActivityTypes()} types.
   * @param tokens the markers that are checked if <code>type</code> is the generic
   * {@link #ACTIVITY_TYPE}.
   */
  public static boolean isNonStatelessActivityType(BPMNTypeEnum type, AA[] tokens) {
    // && binds tighter than ||. The markers are consulted only when type is exactly ACTIVITY_TYPE,
    // and a listed concrete type returns true without calling AA.ą.
    return isListed(type, getNonStatelessActivityTypes()) || ACTIVITY_TYPE.equals(type) && AA.ą(tokens);
  }

  /*
   * Returns all BPMN subprocess type enum constants.
   * @see #isSubprocessType(BPMNTypeEnum, AA[])
   */
  public static List getSubprocessTypes() {
    return SUBPROCESS_TYPES;
  }

  /**
   * Convenience method equivalent to {@link #isSubprocessType(BPMNTypeEnum, AA[])}
   * with an empty array for the optional BPMN markers argument.
   */
  public static boolean isSubprocessType(BPMNTypeEnum type) {
    // An empty marker array is passed, never null, so AA.Ă gets a non-null argument on this path.
    return isSubprocessType(type, new AA[0]);
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getSubprocessTypes()} types.
   * @param tokens the markers that are checked if <code>type</code> is the generic
   * {@link #ACTIVITY_TYPE}.
   */
  public static boolean isSubprocessType(BPMNTypeEnum type, AA[] tokens) {
    // A concrete subprocess type short-circuits to true. The generic ACTIVITY_TYPE depends
    // entirely on AA.Ă(tokens), and any other type yields false.
    return isListed(type, getSubprocessTypes()) || ACTIVITY_TYPE.equals(type) && AA.Ă(tokens);
  }

  /*
   * Returns all BPMN task type enum constants.
   * @see #isTaskType(BPMNTypeEnum, AA[])
   */
  public static List getTaskTypes() {
    return TASK_TYPES;
  }

  /**
   * Convenience method equivalent to {@link #isTaskType(BPMNTypeEnum, AA[])}
   * with an empty array for the optional BPMN markers argument.
   */
  public static boolean isTaskType(BPMNTypeEnum type) {
    // The empty array stands for "no markers". Whether that makes ACTIVITY_TYPE a task is decided
    // by AA.ă.
    return isTaskType(type, new AA[0]);
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getTaskTypes()} types.
   * @param tokens the markers that are checked if <code>type</code> is the generic
   * {@link #ACTIVITY_TYPE}.
   */
  public static boolean isTaskType(BPMNTypeEnum type, AA[] tokens) {
    // As with the other marker-aware checks, the tokens matter only for the generic ACTIVITY_TYPE.
    return isListed(type, getTaskTypes()) || ACTIVITY_TYPE.equals(type) && AA.ă(tokens);
  }

  /*
   * Returns all BPMN stateless task type enum constants.
   * @see #isStatelessTaskType(BPMNTypeEnum, AA[])
   */
  public static List getStatelessTaskTypes() {
    return STATELESS_TASK_TYPES;
  }

  /**
   * Convenience method equivalent to {@link #isStatelessTaskType(BPMNTypeEnum, AA[])}
   * with an empty array for the optional BPMN markers argument.
   */
  public static boolean isStatelessTaskType(BPMNTypeEnum type) {
    // An empty array is passed, so the result for ACTIVITY_TYPE is whatever AA.ā returns for no
    // markers.
    return isStatelessTaskType(type, new AA[0]);
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getStatelessTaskTypes()} types.
   * @param tokens the markers that are checked if <code>type</code> is the generic
   * {@link #ACTIVITY_TYPE}.
   */
  public static boolean isStatelessTaskType(BPMNTypeEnum type, AA[] tokens) {
    // STATELESS_TASK_TYPES holds only the four stateless constants. Any other concrete activity
    // type gives false whatever the tokens.
    return isListed(type, getStatelessTaskTypes()) || ACTIVITY_TYPE.equals(type) && AA.ā(tokens);
  }

  /*
   * Returns all BPMN gateway type enum constants.
   * @see #isGatewayType(BPMNTypeEnum)
   */
  public static List getGatewayTypes() {
    return GATEWAY_TYPES;
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getGatewayTypes()}.
   */
  public static boolean isGatewayType(BPMNTypeEnum type) {
    return isListed(type, getGatewayTypes());
  }

  /*
   * Returns all BPMN event type enum constants.
   * @see #isEventType(BPMNTypeEnum)
   */
  public static List getEventTypes() {
    return EVENT_TYPES;
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getEventTypes()}.
   */
  public static boolean isEventType(BPMNTypeEnum type) {
    return isListed(type, getEventTypes());
  }

  /*
   * Returns all BPMN artifact type enum constants.
   * @see #isArtifactType(BPMNTypeEnum)
   */
  public static List getArtifactTypes() {
    return ARTIFACT_TYPES;
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getArtifactTypes()}.
   */
  public static boolean isArtifactType(BPMNTypeEnum type) {
    return isListed(type, getArtifactTypes());
  }

  /*
   * Returns all BPMN conversation type enum constants.
   * @see #isConversationType(BPMNTypeEnum)
   */
  public static List getConversationTypes() {
    return CONVERSATION_TYPES;
  }

  /**
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getConversationTypes()}.
   */
  public static boolean isConversationType(BPMNTypeEnum type) {
    return isListed(type, getConversationTypes());
  }

  /*
   * Returns the BPMN choreography type enum constants.
   * @see #isChoreographyType(BPMNTypeEnum)
   */
  public static List getChoreographyTypes() {
    return CHOREOGRAPHY_TYPES;
  }

  /*
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getChoreographyTypes()}.
   */
  public static boolean isChoreographyType(BPMNTypeEnum type) {
    return isListed(type, getChoreographyTypes());
  }

  /*
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getConnectionTypes()}.
   */
  public static boolean isConnectionType(BPMNTypeEnum type) {
    // CONNECTION_TYPES is the only list that covers every connection constant, because ALL_TYPES
    // does not include them.
    return isListed(type, getConnectionTypes());
  }

  /*
   * Returns all BPMN connection type enum constants.
   * @see #isConnectionType(BPMNTypeEnum)
   */
  public static List getConnectionTypes() {
    return CONNECTION_TYPES;
  }

  /*
   * Returns all BPMN connection type enum constants which denote flows.
   * @see #isFlowType(BPMNTypeEnum)
   */
  public static List getFlowTypes() {
    return FLOW_TYPES;
  }

  /*
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getFlowTypes()}.
   */
  public static boolean isFlowType(BPMNTypeEnum type) {
    // FLOW_TYPES does not include CONNECTION_TYPE_MESSAGE_FLOW, which is only in
    // MESSAGE_FLOW_TYPES.
    return isListed(type, getFlowTypes());
  }

  /*
   * Returns all BPMN connection type enum constants which denote message flows.
   * @see #isMessageFlowType(BPMNTypeEnum)
   */
  public static List getMessageFlowTypes() {
    return MESSAGE_FLOW_TYPES;
  }

  /*
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getMessageFlowTypes()}.
   */
  public static boolean isMessageFlowType(BPMNTypeEnum type) {
    return isListed(type, getMessageFlowTypes());
  }

  /*
   * Returns all BPMN connection type enum constants which denote associations.
   * @see #isAssociationType(BPMNTypeEnum)
   */
  public static List getAssociationTypes() {
    return ASSOCIATION_TYPES;
  }

  /*
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getAssociationTypes()}.
   */
  public static boolean isAssociationType(BPMNTypeEnum type) {
    return isListed(type, getAssociationTypes());
  }

  /*
   * Returns all BPMN connection type enum constants which denote conversation links.
   * @see #isConversationLinkType(BPMNTypeEnum)
   */
  public static List getConversationLinkTypes() {
    return CONVERSATION_LINK_TYPES;
  }

  /*
   * Checks whether the <code>BPMNTypeEnum</code> instance
   * denotes one of the {@link #getConversationLinkTypes()}.
   */
  public static boolean isConversationLinkType(BPMNTypeEnum type) {
    return isListed(type, getConversationLinkTypes());
  }

  /**
   * The lists are at most 53 entries long, so the linear scan in contains() is enough here.
   */
  private static boolean isListed(Object item, List list) {
		return list.contains(item);
	}
}
