package com.drarator.aurora.filing.filer.guiinfo.conversions;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.model.ElementProperty;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Reads GUI info files that carry no explicit version information and
 * converts them into version 1.
 */
public class FileConverter_vnull_v1 extends FileConverter {

	//============ INNER CLASS ========================

	// convenient class to hold two values, T and R.
	static class Pair <T, R> implements Externalizable {
		/**
		 * The serialVersionUID must stay as it is so that streams written with this class still
		 * read.
		 */
		private static final long serialVersionUID = -8077011947916753062L;

		// T and R values
		T first;
		R second;

		public Pair() { }

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeObject(first);
			out.writeObject(second);
		}
		
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			// The casts are unchecked, so a wrong stored type only fails later, where the value is
			// used as T or R.
			first = (T)in.readObject();
			second = (R)in.readObject();
		}
		
	}
	
	// implemented by the old relation classes so they can be mapped onto the relation type.
	interface QueryRelationConverter {
		// this method converts the old relation into the actual queryRelation type.
		QueryRelationType getQueryRelationType ();
	}
	
	/**
	 * Relation types used when converting the old relations.
	 */
	static enum QueryRelationType {
		EQUALS, LESS_THAN, LESS_THAN_OR_EQUAL_TO, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO, NOT_EQUAL,
		CONTAINS, DOES_NOT_CONTAIN, MATCHES, IDS_CONTAIN,
		STARTS_WITH, ENDS_WITH, ASSIGNMENTS_CONTAIN,
		ASSIGNMENTS_MATCH_CRITERIA, REQUIREMENTS_CONTAIN,
		REQUIREMENTS_MATCH_CRITERIA, LIST_LENGTH_EQUAL,
		TIME_BEFORE, TIME_AFTER, CONSTRAINTS_INCLUDE,
		CONSTRAINT_PRED_INCLUDE, CONSTRAINT_SUCC_INCLUDE,
		CONSTRAINTS_MATCH_CRITERIA, CONSTRAINT_PRED_MATCH_CRITERIA,
		CONSTRAINT_SUCC_MATCH_CRITERIA, CONSTRAINT_OF_TYPE,
		CONSTRAINT_ANY, CONSTRAINT_PRED_ANY, CONSTRAINT_SUCC_ANY,
		CONSTRAINT_PROPERTIES_MATCH_CRITERIA, ANY_CONFLICT,
		RESOURCE_CONFLICT, CONSTRAINT_CONFLICT, ANY_CONFLICT_WITH,
		RESOURCE_CONFLICT_WITH, CONSTRAINT_CONFLICT_WITH,
		USER_ATTRIBUTES_EQUALS, USER_ATTRIBUTES_LESS_THAN, USER_ATTRIBUTES_GREATER_THAN, 
		USER_ATTRIBUTES_NOT_EQUAL, USER_ATTRIBUTES_CONTAINS,
		USER_ATTRIBUTES_STARTS_WITH, USER_ATTRIBUTES_MATCHES, USER_ATTRIBUTES_ENDS_WITH,
		FLOW_PROPERTY_EQUALS, FLOW_PROPERTY_LESS_THAN, FLOW_PROPERTY_GREATER_THAN, 
		FLOW_PROPERTY_NOT_EQUAL, MATCHES_CRITERIA, HAS_STATUS, DOES_NOT_HAVE_STATUS,
		IS_IN_TOP_PERCENT
    }

	//============ INNER CLASSES FOR THE OLD ENTITIES ========================
	
	/**
	 *  A class that represents the old query filter entity, holding a property name, property
	 *  and relation type.
	 */
	static class QueryFilter extends HibernateRoot implements Externalizable {
		private static final long serialVersionUID = 3575893259242154089L;

		private String _propName;

		private ElementProperty _prop;

		private QueryRelationType _relationType;

		private boolean _active;

		public QueryFilter() {
		}

		@Override
		public void writeExternal(ObjectOutput out) throws IOException {
			super.writeExternal(out);
			out.writeObject(_propName);
			out.writeObject(_prop);
			// Writes the enum itself, so the written form differs from the read form, which holds
			// an old relation object.
			out.writeObject(_relationType);
			// The order of reads must match the order the old files were written in: base fields,
			// name, property, relation, active flag.
			out.writeBoolean(_active);
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_propName = (String)in.readObject();
			_prop = (ElementProperty)in.readObject();
			// The stored relation is one of the old relation classes below; each maps itself onto
			// a QueryRelationType here, so _relationType is never read as an enum from the old
			// stream. A null relation would throw here.
			QueryRelationConverter converter = (QueryRelationConverter)in.readObject();
			_relationType = converter.getQueryRelationType();
			_active = in.readBoolean();
		}
	}

	//============ INNER CLASSES FOR THE RELATIONS THAT CONVERT INTO THE RELATION TYPE ========================
	
	/**
	 *  The old basic relation, read as part of a QueryFilter.
	 */
	static class BasicRelation extends HibernateRoot implements QueryRelationConverter {
		private static final long serialVersionUID = -6718451306091345567L;

		private int _relation;
		
		public BasicRelation() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			// The int is read after the base fields; changing this order misreads every later
			// value in the file.
			_relation = in.readInt();
		}
		
		@Override
		public QueryRelationType getQueryRelationType() {
			// Only the sign of the old int matters: -3 gives LESS_THAN, 7 gives GREATER_THAN, 0
			// gives EQUALS.
			if (_relation < 0)
				return QueryRelationType.LESS_THAN;
			else if (_relation > 0)
				return QueryRelationType.GREATER_THAN;
			return QueryRelationType.EQUALS;
		}
	}

	/**
	 *  The old inverse relation, read as part of a QueryFilter.
	 */
	static class InverseBasicRelation extends HibernateRoot implements QueryRelationConverter {
		/**
		 * These relations carry no fields of their own beyond the base class, so only the type of
		 * the stored object picks the relation.
		 */
		private static final long serialVersionUID = 8888887123130548156L;

		public InverseBasicRelation() {
		}

		@Override
		public QueryRelationType getQueryRelationType() {
			return QueryRelationType.NOT_EQUAL;
		}
	}

	/**
	 *  The old contains relation, read as part of a QueryFilter.
	 */
	static class ContainsRelation extends HibernateRoot implements QueryRelationConverter {
		private static final long serialVersionUID = 4350809996169541011L;

		public ContainsRelation() {
		}

		@Override
		public QueryRelationType getQueryRelationType() {
			return QueryRelationType.CONTAINS;
		}
	}

	/**
	 *  The old matches relation, read as part of a QueryFilter.
	 */
	static class MatchesRelation extends HibernateRoot implements QueryRelationConverter {
		private static final long serialVersionUID = -1614164973459927186L;

		public MatchesRelation() {
		}

		@Override
		public QueryRelationType getQueryRelationType() {
			return QueryRelationType.MATCHES;
		}
	}

	/**
	 *  The old starts-with relation, read as part of a QueryFilter.
	 */
	static class StartsWithRelation extends HibernateRoot implements QueryRelationConverter {
		private static final long serialVersionUID = -876901402259177593L;

		public StartsWithRelation() {
		}

		@Override
		public QueryRelationType getQueryRelationType() {
			return QueryRelationType.STARTS_WITH;
		}
	}

	/**
	 *  The old identifier list contains relation, read as part of a QueryFilter.
	 */
	static class IdentifierListContainsRelation extends HibernateRoot implements QueryRelationConverter {
		private static final long serialVersionUID = 5284258662695700719L;

		public IdentifierListContainsRelation() {
		}

		@Override
		public QueryRelationType getQueryRelationType() {
			return QueryRelationType.IDS_CONTAIN;
		}
	}

	/**
	 *  The old requirement contains relation, read as part of a QueryFilter.
	 */
	static class RequirementContainsRelation extends HibernateRoot implements QueryRelationConverter {
		private static final long serialVersionUID = 2836682939580113220L;

		public RequirementContainsRelation() {
		}

		@Override
		public QueryRelationType getQueryRelationType() {
			return QueryRelationType.REQUIREMENTS_CONTAIN;
		}
	}

	/**
	 *  The old assignment contains relation, read as part of a QueryFilter.
	 */
	static class AssignmentContainsRelation extends HibernateRoot implements QueryRelationConverter {
		private static final long serialVersionUID = 9032336546435118557L;

		public AssignmentContainsRelation() {
		}

		@Override
		public QueryRelationType getQueryRelationType() {
			return QueryRelationType.ASSIGNMENTS_CONTAIN;
		}
	}

	/**
	 *  The old constraints contain relation, read as part of a QueryFilter.
	 */
	static class ConstraintsContainRelation extends HibernateRoot implements QueryRelationConverter {
		private static final long serialVersionUID = -6535093500085353002L;

		private String _relationType;
		
		public ConstraintsContainRelation() {
		}

		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			_relationType = (String)in.readObject();
		}
		
		@Override
		public QueryRelationType getQueryRelationType() {
			// Strings are compared exactly; any other value, including null, falls back to
			// CONSTRAINTS_INCLUDE.
			if ("predecessor".equals(_relationType))
				return QueryRelationType.CONSTRAINT_PRED_INCLUDE;
			else if ("successor".equals(_relationType)) {
				return QueryRelationType.CONSTRAINT_SUCC_INCLUDE;
			}
			return QueryRelationType.CONSTRAINTS_INCLUDE;

		}
	}

	/**
	 *  The old conflict relation, read as part of a QueryFilter.
	 */
	static class ConflictRelation extends HibernateRoot implements QueryRelationConverter {
		private static final long serialVersionUID = -8051810094688688508L;

		private String _relation;
		
		private boolean _withSpecificElement;
		
		public ConflictRelation() {
		}

		@Override
		public QueryRelationType getQueryRelationType() {
			// A missing relation string means any conflict, whatever _withSpecificElement holds.
			if (_relation == null)
				return QueryRelationType.ANY_CONFLICT;
			// Prefix matches, so a stored text such as "any type of conflict" still maps;
			// _withSpecificElement picks the variant that names one element.
			if (_relation.startsWith("any type")) {
				return _withSpecificElement ? QueryRelationType.ANY_CONFLICT_WITH : QueryRelationType.ANY_CONFLICT;
			} else if (_relation.startsWith("resource conflicts only")) {
				return _withSpecificElement ? QueryRelationType.RESOURCE_CONFLICT_WITH : QueryRelationType.RESOURCE_CONFLICT;
			} else if (_relation.startsWith("constraint conflicts only")) {
				return _withSpecificElement ? QueryRelationType.CONSTRAINT_CONFLICT_WITH : QueryRelationType.CONSTRAINT_CONFLICT;
			}
			// Unknown relation texts also fall back to ANY_CONFLICT rather than failing.
			return QueryRelationType.ANY_CONFLICT;
		}
		
		@Override
		public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
			super.readExternal(in);
			// Relation string first, then the flag; both follow the base fields.
			_relation = (String)in.readObject();
			_withSpecificElement = in.readBoolean();
		}
	}
}
