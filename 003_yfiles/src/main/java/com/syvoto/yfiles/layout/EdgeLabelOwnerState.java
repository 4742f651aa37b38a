/*
 * Lets node-label placement code work with a graph label owned by a node or a port by answering
 * each query against a throwaway copy of that label. prepareLabel builds the copy through
 * copyLabel or copyPortLabel, gives its owning node the bounds of the INodeLayout passed in, and
 * sizes the label as requested. The real label's model then computes geometry, finds a parameter
 * or lists parameters for that copy. The wrapped label is not modified here, and each query builds
 * a new copy, so calls may come in any order.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.graph.labelmodels.FreePortLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameterProvider;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;

import java.util.Iterator;

/**
 * This is a internal class that serves as an adapter to use an <code>ILabel</code> in a routine
 * dedicated to <code>INode</code>s.
 */
class EdgeLabelOwnerState implements INodeLabelLayoutModel
{
	/**
	 * The label being adapted; its layout parameter's model drives the parameter and candidate
	 * queries, and its lookup supplies the parameter finder.
	 */
	private final ILabel label;
	/**
	 * Receives the owner node style of each copy and creates the candidates in getLabelCandidates.
	 */
	private final LayoutGraphAdapter layoutGraph;

	/**
	 * Creates a new instance for the given <code>ILabel</code> and <code>layoutGraph</code>.
	 */
	public EdgeLabelOwnerState( final ILabel label, final LayoutGraphAdapter layoutGraph )
	{
		this.label = label;
		this.layoutGraph = layoutGraph;
	}

	private SimpleLabel copyLabel( final ILabel helperLabel )
	{
		// Any owner that is not a port is cast to INode below, so a label owned by something else
		// fails with a ClassCastException.
		final ILabelOwner owner = helperLabel.getOwner();
		final IPort port = (IPort) ((owner instanceof IPort) ? owner : null);
		if( port != null )
		{
			return copyPortLabel( port, helperLabel );
		}
		else
		{
			final SimpleNode parent = new SimpleNode();
			// Starts empty; prepareLabel later reshapes this rectangle to the requested node
			// bounds, which is why it must be mutable.
			parent.setLayout( new MutableRectangle() );
			SimpleLabel label = new SimpleLabel( parent, "", InteriorLabelModel.CENTER );
			label.setStyle( helperLabel.getStyle( ) );
			label.setTag( helperLabel.getTag() );
			parent.setStyle(layoutGraph.b(((INode) helperLabel.getOwner( )).getStyle( )));
			parent.setTag( helperLabel.getOwner().getTag() );
			return label;
		}
	}

	private SimpleLabel copyPortLabel( final IPort port, final ILabel helperLabel )
	{
		final SimpleNode parent = new SimpleNode();
		parent.setLayout( new MutableRectangle() );
		parent.setStyle(layoutGraph.b(((INode) port.getOwner()).getStyle( )));
		parent.setTag( port.getOwner().getTag() );

		// Reuses the original location parameter, so the copied port's position follows the copy
		// node's bounds once prepareLabel sets them.
		SimplePort pp = new SimplePort( parent, port.getLocationParameter());
		pp.setStyle(port.getStyle());
		pp.setTag(port.getTag());
		SimpleLabel label = new SimpleLabel( pp, "", FreePortLabelModel.INSTANCE.createDefaultParameter() );
		label.setStyle( helperLabel.getStyle() );
		label.setTag( helperLabel.getTag() );
		return label;
	}

	@Override
	public final Object getDefaultParameter()
	{
		return label.getLayoutParameter().getModel().createDefaultParameter();
	}

	@Override
	public final YOrientedRectangle getLabelPlacement( final YDimension dimensions, final INodeLayout nodeLayout,
																										 final Object p )
	{
		// A null or foreign parameter object falls through to the IllegalArgumentException below.
		ILabelModelParameter parameter = (ILabelModelParameter) ((p instanceof ILabelModelParameter) ? p : null);
		if( parameter != null )
		{
			final SimpleLabel label = prepareLabel( nodeLayout, dimensions.getWidth(), dimensions.getHeight() );
			// Geometry comes from the parameter's own model, which need not be the wrapped label's
			// model.
			final IOrientedRectangle geom = parameter.getModel().getGeometry( label, parameter );
			return GeomExtensions.toOrientedRectangle( geom );
		}
		throw new IllegalArgumentException( "Wrong parameter type" );
	}

	@Override
	public final Object createModelParameter( final YOrientedRectangle labelPlacement, final INodeLayout nodeLayout )
	{
		// The finder is looked up on the real label, while the search runs on a copy sized to the
		// placement box; the local variable shadows the field, hence this.label below.
		final ILabelModelParameterFinder finder = label.lookup( ILabelModelParameterFinder.class );
		if( finder != null )
		{
			final SimpleLabel label = prepareLabel( nodeLayout, labelPlacement.getWidth(), labelPlacement.getHeight() );
			return finder.findBestParameter( label,
																			 this.label.getLayoutParameter().getModel(),
																			 GeomExtensions.toImmutableOrientedRectangle(
																					 labelPlacement ) );
		}
		else
		{
			// Without a finder, the placement is ignored and the model's default parameter is
			// returned.
			return getDefaultParameter();
		}
	}


	public final YPoint getLabelLocation( final YDimension dimensions, final INodeLayout nodeLayout, final Object p )
	{
		ILabelModelParameter parameter = (ILabelModelParameter) ((p instanceof ILabelModelParameter) ? p : null);
		if( parameter != null )
		{
			final SimpleLabel label = prepareLabel( nodeLayout, dimensions.getWidth(), dimensions.getHeight() );
			final RectD bounds = OrientedRectangleExtensions.getBounds(
					parameter.getModel().getGeometry( label, parameter ) );
			// Yields the top-left corner of the geometry's axis-aligned bounds, not its anchor;
			// for example, an unrotated 20 by 10 label centred at (50,50) gives (40,45).
			return new YPoint( bounds.x, bounds.y );
		}
		throw new IllegalArgumentException( "Wrong parameter type" );
	}

	private SimpleLabel prepareLabel( final INodeLayout nodeLayout, final double tw, final double th )
	{
		final SimpleLabel helperLabel = copyLabel( label );
		SimpleNode owner = null;
		// The copy is owned either by the SimpleNode directly or by a SimplePort on it; both paths
		// reach the same node.
		if( helperLabel.getOwner() instanceof INode )
		{
			owner = (SimpleNode) helperLabel.getOwner();
		}
		else
		{
			owner = (SimpleNode) ((IPort) helperLabel.getOwner()).getOwner();
		}
		// The cast holds because copyLabel and copyPortLabel both install a MutableRectangle on
		// the copy's node.
		final IMutableRectangle r = (IMutableRectangle) owner.getLayout();
		RectangleExtensions.reshape( r, nodeLayout.getX(), nodeLayout.getY(), nodeLayout.getWidth(),
																 nodeLayout.getHeight() );
		// The copy takes the caller's width and height, not those of the wrapped label.
		helperLabel.setPreferredSize( new SizeD( tw, th ) );
		return helperLabel;
	}


	@Override
	public final YList getLabelCandidates( final INodeLabelLayout label, final INodeLayout mainOwnerLayout )
	{
		YList list = new YList();
		final ILabelModelParameterProvider lpp =
				this.label.getLayoutParameter().getModel().lookup( ILabelModelParameterProvider.class );
		// If the model offers no parameter provider, an empty list is returned.
		if( lpp != null )
		{
			final SimpleLabel helperLabel =
					prepareLabel( mainOwnerLayout, label.getOrientedBox().getWidth(), label.getOrientedBox().getHeight() );
			final Iterator it =
					lpp.getParameters( helperLabel, this.label.getLayoutParameter().getModel() ).iterator();
			while( it.hasNext() )
			{
				final ILabelModelParameter parameter = (ILabelModelParameter) it.next();
				// One copy is reused for all parameters, so its parameter is updated before each
				// candidate is created; candidates that come back null are dropped.
				helperLabel.setLayoutParameter( parameter );
				final NodeLabelCandidate plc =
						layoutGraph.createNodeLabelCandidate( this.label, helperLabel, parameter, label );
				if( plc != null )
				{
					list.add( plc );
				}
			}
		}
		return list;
	}

	/**
	 * Gets the actual label.
	 */
	final ILabel getLabel()
	{
		return label;
	}
}
