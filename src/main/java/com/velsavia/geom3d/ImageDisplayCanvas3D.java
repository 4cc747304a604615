package com.velsavia.geom3d;

import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseWheelZoom;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.velsavia.platform.Startup;
import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;
import com.velsavia.util.PictureWriterThread;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * A canvas that displays a group of {@link GeometryGenerator}s using Java3D.
 */
public class ImageDisplayCanvas3D extends Canvas3D
{
	/**
	 * The colour of the axes in voxel coordinates.
	 */
	Color3f AXIS_COLOUR = new Color3f(Color.YELLOW);
	
	private static final int TEXT_FONT_SIZE = 50;
	private static final float DEGREES_TO_RADIANS = 0.0017453292f;
	private static final float MAX_ELEVATION = 1.569051f;
	
	// default instance variables
	
	/**
	 * The size of the default canvas.
	 */
	static final int DEFAULT_SIZE = 512;
	
	/**
	 * Default ambient light brightness.
	 */
	static final float DEFAULT_AMBIENT_LIGHT_BRIGHTNESS = 0.5f;
	
	/**
	 * Default directional light brightness.
	 */
	static final float DEFAULT_DIRECTIONAL_LIGHT_BRIGHTNESS = 0.5f;
	
	// instance variables
    private final AmbientLight ambientLight = new AmbientLight(new Color3f(DEFAULT_AMBIENT_LIGHT_BRIGHTNESS, DEFAULT_AMBIENT_LIGHT_BRIGHTNESS, DEFAULT_AMBIENT_LIGHT_BRIGHTNESS));
    private final DirectionalLight directionalLight = new DirectionalLight(new Color3f(DEFAULT_DIRECTIONAL_LIGHT_BRIGHTNESS, DEFAULT_DIRECTIONAL_LIGHT_BRIGHTNESS, DEFAULT_DIRECTIONAL_LIGHT_BRIGHTNESS),
    																       LightDirectionWidget.getDefaultLightDirection());

    /**
     * A radius of Float.MAX_VALUE makes the lights and mouse behaviours act wherever the model is
     * moved.
     */
    private static final BoundingSphere INFINITE_BOUNDS = new BoundingSphere(new Point3d(0.0,0.0,0.0), Float.MAX_VALUE);
    
    private static final Color3f BLACK = new Color3f(0f, 0f, 0f);
    private static final Color3f WHITE = new Color3f(1f, 1f, 1f);
    
    private final ImageDisplayFrame3D frame;
    private final BranchGroup rootGroup = new BranchGroup();
	private final TransformGroup modelTransformGroup = new TransformGroup(); // for mouse transforms
	private final Transform3D flipTransform = new Transform3D(); // flip of x, y or z
	private final BranchGroup imageGroup = new BranchGroup();
	private final BranchGroup boundingBoxGroup = new BranchGroup();
	private final TransformGroup axesGroup = new TransformGroup();
	private Cuboid boundingBox = null;
	private boolean showBoundingBox = false;
	private boolean showAxes = false;
	private CutOutUpdaterThread cutOutThread = null;
	
    private final VelsaviaMouseRotate mouseRotate;
    private boolean handednessWarningSuppressed = false; // set by user selection

    /**
     * Constructor for a ImageDisplayCanvas3D.
     * @param frame the frame that this Canvas3D is embedded in.
     * @param configuration the graphics configuration.
     */
	public ImageDisplayCanvas3D(ImageDisplayFrame3D frame, GraphicsConfiguration configuration)
	{
		// The second argument requests an on-screen canvas, so frames are rendered to the window
		// and postSwap runs after each buffer swap.
		super(configuration, false);

		this.frame = frame;
	    this.setDoubleBufferEnable(true);
	    
	    // Capabilities must be set before the graph is compiled and made live at the end of the
	    // constructor; any that are missing make later reads or edits throw.
	    this.rootGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		this.imageGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		// Children write and extend let image objects be added and removed while the graph is
		// live, as addGeometry, removeImageObject and updateBoundingBox do.
		this.imageGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		this.imageGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
	    this.boundingBoxGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		this.boundingBoxGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		this.boundingBoxGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		// updateAxes sets this group's transform to the inverse flip each time the axes are
		// redrawn.
		this.axesGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		// The children capabilities come from Group, so the BranchGroup constants apply to this
		// TransformGroup too.
		this.axesGroup.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		this.axesGroup.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);

		// join the transform groups together
		this.modelTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		// Reading the transform is needed by setFlipTransform, which edits the current transform
		// in place rather than replacing it.
		this.modelTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		this.modelTransformGroup.addChild(this.imageGroup);
		this.modelTransformGroup.addChild(this.boundingBoxGroup);
		this.modelTransformGroup.addChild(this.axesGroup);
		
		// add the transform group to the root
		this.rootGroup.addChild(this.modelTransformGroup);

		// don't let the ambient light affect anything outside the boundings...
		this.ambientLight.setInfluencingBounds(ImageDisplayCanvas3D.INFINITE_BOUNDS);
		// Without this, setAmbientLightBrightness would fail once the light is live.
		this.ambientLight.setCapability(AmbientLight.ALLOW_COLOR_WRITE);
		this.rootGroup.addChild(this.ambientLight);

		this.directionalLight.setCapability(19);
		// Needed by setDirectionalLightBrightness after the graph is live.
		this.directionalLight.setCapability(DirectionalLight.ALLOW_COLOR_WRITE);
		this.directionalLight.setInfluencingBounds(ImageDisplayCanvas3D.INFINITE_BOUNDS);
		this.rootGroup.addChild(this.directionalLight);

		// allow rotation with mouse
		this.mouseRotate = new VelsaviaMouseRotate();
		this.mouseRotate.setTransformGroup(this.modelTransformGroup);
		this.mouseRotate.setSchedulingBounds(ImageDisplayCanvas3D.INFINITE_BOUNDS);
		this.modelTransformGroup.addChild(this.mouseRotate);

	    // allow translation with mouse
		MouseTranslate mouseTranslate = new MouseTranslate();
		mouseTranslate.setFactor(0.5d);
		mouseTranslate.setTransformGroup(this.modelTransformGroup);
		mouseTranslate.setSchedulingBounds(ImageDisplayCanvas3D.INFINITE_BOUNDS);
		this.modelTransformGroup.addChild(mouseTranslate);

		// allow zooming with mouse
		float zoomSign = 5 * (Startup.isMacOS() ? -1 : 1);
		MouseZoom mouseZoom = new MouseZoom();
		mouseZoom.setFactor(zoomSign);
		mouseZoom.setTransformGroup(this.modelTransformGroup);
		mouseZoom.setSchedulingBounds(ImageDisplayCanvas3D.INFINITE_BOUNDS);
		this.modelTransformGroup.addChild(mouseZoom);
		MouseWheelZoom mouseWheelZoom = new MouseWheelZoom();
		mouseWheelZoom.setFactor(zoomSign);
		mouseWheelZoom.setTransformGroup(this.modelTransformGroup);
		mouseWheelZoom.setSchedulingBounds(ImageDisplayCanvas3D.INFINITE_BOUNDS);
		this.modelTransformGroup.addChild(mouseWheelZoom);

	    // we have finished the root branch graph, and can compile it.
	    this.rootGroup.compile();

	    // create a universe out of this basic Canvas3D
		SimpleUniverse universe = new SimpleUniverse(this) ;
		universe.addBranchGraph(this.rootGroup);
		// Front and back clip planes are 0.1 and 1e6 apart, a ratio of 1e7, so very large and very
		// close objects both stay visible, at some cost to depth precision.
		universe.getViewer().getView().setBackClipDistance(1e6);
		universe.getViewer().getView().setFrontClipDistance(0.1);
		
		// setup the default view
		this.resetView();

	}

	/**
	 * Set the constrained rotate vector.
	 * Used to prevent rotation about certain axes.
	 * @param vector Top set the constrained vector to.
	 */
	void setConstrainedRotate(Vector3d vector)
	{
		this.mouseRotate.setConstrainedRotate(vector);
	}

	/**
	 * Set the ambient light brightness.
	 * @param brightness Ambient light brightness.
	 */
	void setAmbientLightBrightness(float brightness)
	{
		this.ambientLight.setColor(new Color3f(brightness, brightness, brightness));
	}
	
	/**
	 * Set the directional light brightness.
	 * @param brightness Directional light brightness.
	 */
	void setDirectionalLightBrightness(float brightness)
	{
		this.directionalLight.setColor(new Color3f(brightness, brightness, brightness));
	}

	/**
	 * Set the directional light direction.
	 * @param direction the direction vector.
	 */
	void setDirectionalLightDirection(Vector3f direction)
	{
		this.directionalLight.setDirection(direction);
	}

	/**
	 * Replaces the 3D object in the canvas.
	 * @param existingObject A branch group containing the object to be replaced; if null,
	 *                       the replacement object is simply added.
	 * @param geom A {@link GeometryGenerator} from which geometry will be taken.
	 * @param colour The colour to display geom in.
	 * @param shininess the shininess of the material, between
	 *                  {@link Material#MIN_SHININESS} and
	 *                  {@link Material#MAX_SHININESS}.
	 * @param transparency the transparency, between 0.0 (opaque) and 1.0 (transparent).
	 * @param polyAttributesMode the mode of the polygon attributes.
	 * @param flag a {@link com.velsavia.util.CancellableThread.Flag} that may be set to true to
	 *             cancel the method.
	 * @return the new BranchGroup that has been added.
	 * @throws CancelledException if the thread was cancelled.
	 */
	public BranchGroup replaceGeometry(BranchGroup existingObject, GeometryGenerator geom, Color3f colour, float shininess, float transparency, int polyAttributesMode, CancellableThread.Flag flag)
		throws CancelledException
	{
		// Removing first keeps the old generator out of the bounding box and out of the image
		// group; updateBoundingBox is run again with the remaining objects.
		if(existingObject != null)
			this.removeImageObject(existingObject); // avoid duplicates and update bounding box
		
		BranchGroup newImageObject = this.addGeometry(geom, colour, shininess, transparency, polyAttributesMode, flag);
		// The view is reset only when this is the first object, so replacing or adding objects
		// keeps the user's rotation and zoom.
		if(this.imageGroup.numChildren() == 1 && existingObject == null)
			this.resetView(); // this is the first object we have put in

		return newImageObject;
	}

	/**
	 * Adds an image object to the canvas.
	 * @param generator A {@link GeometryGenerator} from which geometry is taken.
	 * @param colour The colour to display the object in.
	 * @param shininess the shininess of the material, between
	 *                  {@link Material#MIN_SHININESS} and
	 *                  {@link Material#MAX_SHININESS}.
	 * @param flag a {@link com.velsavia.util.CancellableThread.Flag} that may be set to true to
	 *             cancel the method.
	 * @return the new BranchGroup that has been added.
	 * @throws CancelledException if the thread was cancelled.
	 */
	BranchGroup addGeometry(GeometryGenerator generator, Color3f colour, float shininess, float transparency, int polyAttributesMode, CancellableThread.Flag flag)
		throws CancelledException	
	{
		// This may show a modal dialog and change the flip vector before any geometry is built, so
		// the calling thread blocks until the user answers.
		this.checkHandedness(generator);
		// now build the actual geometry for the image object

		// compile the image object
		BranchGroup imageObject = new BranchGroup();
		imageObject.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		// The inner group must be detachable so CutOutUpdaterThread can remove it from its wrapper
		// while live.
		imageObject.setCapability(BranchGroup.ALLOW_DETACH);
		imageObject.setCollidable(false); // need for performance speedup

		// create an appearance for the geometry, in case we can't get one from a texture
		Appearance appearance = new Appearance();
		// Material write lets setMaterial recolour the object after it is live.
		appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
		appearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
		appearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
		// The new object is not yet in imageGroup, so its generator is passed in explicitly to be
		// counted in the box.
		this.updateBoundingBox(generator);

		// create Shape3Ds for all the generated Geometry objects
		for(Geometry geom: generator.getGeometry(this.frame.controlPanel3D.getCutOutPoint(),
												 this.frame.controlPanel3D.getCutOutType(),
												 flag))
		{	
			// All shapes share this one Appearance, so later material, transparency and polygon
			// changes made through any shape apply to all of them.
			Shape3D shape = new Shape3D(geom, appearance);
			shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
			shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
			shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
			imageObject.addChild(shape);
		}
		// Each image object is a wrapper holding one inner group of shapes; setMaterial,
		// setTransparency, setPolyAttributes and the cut-out thread all rely on that layout,
		// reading child 0 of the wrapper.
		BranchGroup wrappedImageObject = new BranchGroup();
		wrappedImageObject.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		wrappedImageObject.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		wrappedImageObject.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		wrappedImageObject.setCapability(BranchGroup.ALLOW_DETACH);
		wrappedImageObject.addChild(imageObject);
		// Every child of imageGroup must carry its GeometryGenerator here: updateBoundingBox reads
		// the field of view from it and the cut-out thread rebuilds geometry from it.
		wrappedImageObject.setUserData(generator);
		// These run after the shapes are added, because they act on the children of the inner
		// group.
		ImageDisplayCanvas3D.setMaterial(wrappedImageObject, colour, shininess);
		ImageDisplayCanvas3D.setTransparency(wrappedImageObject, transparency);
		ImageDisplayCanvas3D.setPolyAttributes(wrappedImageObject, polyAttributesMode);

		this.imageGroup.addChild(wrappedImageObject);
		return wrappedImageObject;
	}

	/**
	 * Replaces the 3D orthoplanes in the canvas.
	 * @param existingObject A branch group containing the object to be replaced; if null,
	 *                       the replacement object is simply added.
	 * @param geom A {@link GeometryGenerator} from which geometry will be taken.
	 * @param transparency the transparency, between 0.0 (opaque) and 1.0 (transparent).
	 * @return the new BranchGroup that has been added.
	 * @throws CancelledException if the thread was cancelled.
	 */
	BranchGroup replaceOrthoPlanes(BranchGroup existingObject, GeometryGenerator geom, float transparency)
		throws CancelledException
	{
		if(existingObject != null)
			this.removeImageObject(existingObject); // avoid duplicates and update bounding box
		
		// Ortho planes are drawn filled and in red, whatever the current display mode.
		BranchGroup newImageObject = this.createOrthoPlanes(geom, transparency);
		if(this.imageGroup.numChildren() == 1 && existingObject == null)
			this.resetView(); // this is the first object we have put in

		return newImageObject;
	}

	/**
	 * Adds orthogonal planes through the currently loaded object(s).
	 * @param generator A {@link GeometryGenerator} from which geometry is taken.
	 * @param transparency the transparency, between 0.0 (opaque) and 1.0 (transparent).
	 * @return the new BranchGroup that has been added.
	 * @throws CancelledException if the thread was cancelled.
	 */
	private BranchGroup createOrthoPlanes(GeometryGenerator generator, float transparency)
		throws CancelledException	
	{
		this.checkHandedness(generator);
		
		// first create an appearance for the geometry, in case we can't get one from a texture
		Appearance orthoplaneAppearance = new Appearance();
		orthoplaneAppearance.setCapability(Appearance.ALLOW_POLYGON_ATTRIBUTES_WRITE);
		orthoplaneAppearance.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);

		// now build the actual geometry for the image object
		
		// compile the image object
		BranchGroup image = new BranchGroup();
		image.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		image.setCollidable(false); // need for performance speedup
		image.setCapability(BranchGroup.ALLOW_DETACH);
		this.updateBoundingBox(generator);


		// create Shape3Ds for all the generated Geometry objects
		for(Geometry geom: generator.getGeometry(this.frame.controlPanel3D.getCutOutPoint(),
												 this.frame.controlPanel3D.getCutOutType(),
												 null))
		{	
			Shape3D shape = new Shape3D(geom, orthoplaneAppearance);
			shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
			shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
			shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
			image.addChild(shape);
		}
		BranchGroup wrapper = new BranchGroup();
		wrapper.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		wrapper.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		wrapper.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		wrapper.setCapability(BranchGroup.ALLOW_DETACH);
		wrapper.addChild(image);
		wrapper.setUserData(generator);
		ImageDisplayCanvas3D.setTransparency(wrapper, transparency);
		ImageDisplayCanvas3D.setMaterial(wrapper, new Color3f(1.0f, 0.0f, 0.0f), 1.0f);
		ImageDisplayCanvas3D.setPolyAttributes(wrapper, PolygonAttributes.POLYGON_FILL);

		this.imageGroup.addChild(wrapper);
		return wrapper;
	}
	
	/**
	 * Warns when the parity of the flip vector disagrees with the handedness the generator
	 * reports; UNKNOWN never warns. Nothing is shown once the user has chosen to suppress the
	 * message.
	 */
	private void checkHandedness(GeometryGenerator generator)
	{
		CoordinateHandedness generatorHandedness = generator.getCoordinateHandedness();

		if(!this.handednessWarningSuppressed)
		{
			// check flipVector parity
			Vector3d flipVector = this.frame.controlPanel3D.getFlipVector();
			CoordinateHandedness flipHandedness = CoordinateHandedness.RIGHT_HANDED;
			// An odd number of negative flip components is a reflection, e.g. (1, 1, -1) gives a
			// product of -1 and so a left-handed frame; (-1, -1, 1) stays right-handed.
			if(flipVector.x * flipVector.y * flipVector.z < 0)
				 flipHandedness = CoordinateHandedness.LEFT_HANDED;
			if(generatorHandedness != CoordinateHandedness.UNKNOWN && flipHandedness != generatorHandedness)
			{
				String message = "<html>The image appears to have a "+generatorHandedness+" coordinate system,<br>" +
						"but the current settings are for a "+flipHandedness+" coordinate system.<br>" +
						"Would you like to toggle the &quot;Flip Z&quot; setting?";
				final JCheckBox doNotShowAgainCheckBox = new JCheckBox("Do not show this message again");
				doNotShowAgainCheckBox.setToolTipText("<html>Select if you do not want this message to be shown again in this session");
				doNotShowAgainCheckBox.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent event)
					{
						// The flag follows the check box as it is toggled, so unticking it again
						// before closing keeps the warning on; it lasts only for this canvas.
						ImageDisplayCanvas3D.this.handednessWarningSuppressed = doNotShowAgainCheckBox.isSelected();
					}
				});
				if(JOptionPane.showConfirmDialog(this, new Object[] {message, doNotShowAgainCheckBox},
						"Different coordinate handedness!",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
				{
					// Negating z flips the parity, so the settings then match the generator's
					// handedness.
					flipVector.z *= -1.0;
					this.frame.controlPanel3D.setFlipVector(flipVector);
				}
			} // check handedness
		} // we haven't told the user about this yet
	} // checkHandedness()

	/**
	 * Sets the plane that will be cut.
	 * A new thread is launched in the background to redo the geometry, and updateDisplay the new geometry when it is ready.
	 * @param cutOutPoint the point on the cut-out plane.
	 * @param cutOutType CutOutType specifying what to cut out.
	 */
	void setCutOut(Point3f cutOutPoint, CutOutType cutOutType)
	{
		// The previous updater is cancelled and joined first, so two threads never rebuild the
		// same image objects at once.
		if (this.cutOutThread != null && this.cutOutThread.isAlive())
		{
			try
			{
				this.cutOutThread.cancel();
				this.cutOutThread.join();
			}
			catch (InterruptedException e)
			{
			}
		}
		this.cutOutThread = new CutOutUpdaterThread(cutOutPoint, cutOutType);
		this.cutOutThread.setPriority(Thread.NORM_PRIORITY);
		this.cutOutThread.start();
	} // setCutOut()

	/**
	 * A thread that updates the graphics in the canvas.
	 */
	class CutOutUpdaterThread extends CancellableThread
	{

		private final Point3f cutOutPoint;
		private final CutOutType cutOutType;

		/**
		 * Constructor.
		 * @param point Point on the cut out plane.
		 * @param type CutOutType specifying what to cut out.
		 */
		CutOutUpdaterThread(Point3f point, CutOutType type)
		{
			this.cutOutPoint = point;
			this.cutOutType = type;
		} // constructor

		/**
		 * The method that does the work of the thread. 
		 */
		public void run()
		{
			Enumeration e = ImageDisplayCanvas3D.this.imageGroup.getAllChildren();
			if (ImageDisplayCanvas3D.this.frame != null)
			{
				ImageDisplayCanvas3D.this.frame.busyCursors();
			}
			try
			{				
			if (e != null)
			{
				while (e.hasMoreElements())
				{
					// Assumes the image group holds only wrappers built by addGeometry or
					// createOrthoPlanes.
					BranchGroup imageObject = (BranchGroup) e.nextElement();
					Object userData = imageObject.getUserData();
					if (userData instanceof GeometryGenerator)
					{
						GeometryGenerator generator = (GeometryGenerator) userData;
						Appearance appearance = null;
						BranchGroup grp = null;
						Enumeration f = imageObject.getAllChildren();
						// The last child whose first node is a Shape3D is the group that gets
						// replaced; its appearance is reused so colour, transparency and polygon
						// mode survive the rebuild.
						while (f.hasMoreElements())
						{
							BranchGroup objectBranchGroup = (BranchGroup) f.nextElement();
							if (objectBranchGroup.getChild(0) instanceof Shape3D)
							{
								appearance = ((Shape3D) objectBranchGroup.getChild(0)).getAppearance();
								grp = objectBranchGroup;
							}
						}
						// make the geometry
						try
						{
							List<Geometry> geometries = generator.getGeometry(this.cutOutPoint, this.cutOutType, this.flag);
							BranchGroup newImageObject = new BranchGroup();
							newImageObject.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
							newImageObject.setCollidable(false); // need for performance speedup
							newImageObject.setCapability(BranchGroup.ALLOW_DETACH);
							for(Geometry geom: geometries)
							{
								Shape3D shape = new Shape3D(geom, appearance);
								shape.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
								shape.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
								shape.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
								shape.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
								newImageObject.addChild(shape);
							}
							// The new group is added before the old one is removed, so the object
							// never disappears from the scene; afterwards the new group is child
							// 0, as setMaterial expects.
							imageObject.addChild(newImageObject);
							imageObject.removeChild(grp);
						} 
						catch (CancelledException e1)
						{
							// Cancelling stops the loop; objects already rebuilt keep their new
							// geometry, and the finally block still restores the cursors.
							return;
						}
					} // if we could have a GeometryGeneration to capture
				} // while there are objects to be updated
			} // if there are objects to be updated		

			} // try/finally to restore the cursor
			finally
			{
				if (ImageDisplayCanvas3D.this.frame != null)
					ImageDisplayCanvas3D.this.frame.readyCursors();
			} // finished updating; show the world again
		} // run()
	} // CutOutUpdaterThread inner class

	/**
	 * Sets material colour and shininess of all the shapes within an input branch group.
	 * @param bg the branch group containing the shapes whose material is to be changed. If the input
	 *               branch group argument is of type {@link BranchGroup},
	 *               each child of the input child group will be tested for being a
	 *               {@link Shape3D}.
	 * @param colour colour to set, or null to use white, which will cause the colour to come from the
	 *               texture.
	 * @param shininess shininess to set, between
	 *                  {@link Material#MIN_SHININESS} and
	 *                  {@link Material#MAX_SHININESS}.
	 */
	static void setMaterial(BranchGroup bg, Color3f colour, float shininess)
	{
		// Expects the wrapper layout from addGeometry: child 0 is the group holding the shapes.
		BranchGroup imageObj = (BranchGroup)bg.getChild(0);
		int numChildren = imageObj.numChildren();
		for(int i=0; i<numChildren; i++)
		{
			Node child = imageObj.getChild(i);
			if(child instanceof Shape3D)
			{	
				Appearance currAppearance = ((Shape3D)child).getAppearance();
				// With a null colour both ambient and diffuse are white and the colour target lets
				// per-vertex colours drive them; emission is black and specular white.
				Material mat = new Material((colour == null ? WHITE : colour),
											BLACK, 
											(colour == null ? WHITE : colour),
											WHITE,
											shininess);
				if(colour == null)
					mat.setColorTarget(Material.AMBIENT_AND_DIFFUSE);
				currAppearance.setMaterial(mat);

				if(colour != null)
				{
					Shape3D shape = (Shape3D)child;
					// IndexedLineArray and LineStripArray do not extend LineArray, so each needs
					// its own branch.
					if(shape.getGeometry() instanceof LineArray)
					{
						LineArray laGeometry = (LineArray)shape.getGeometry();
						// Vertex colours are only overwritten when the geometry allows it, which
						// avoids a capability exception on live geometry that does not.
						if(laGeometry.getCapability(LineArray.ALLOW_COLOR_WRITE))
						{	
							int count = laGeometry.getVertexCount();
							for(int j=0; j<count; j++)
								laGeometry.setColor(j, colour);
						}
					}
					else if(shape.getGeometry() instanceof IndexedLineArray)
					{
						IndexedLineArray laGeometry = (IndexedLineArray)shape.getGeometry();
						if(laGeometry.getCapability(IndexedLineArray.ALLOW_COLOR_WRITE))
						{
							int count = laGeometry.getVertexCount();
							for(int j=0; j<count; j++)
								laGeometry.setColor(j, colour);
						}
					}
					else if(shape.getGeometry() instanceof LineStripArray)
					{
						LineStripArray laGeometry = (LineStripArray)shape.getGeometry();
						if(laGeometry.getCapability(LineStripArray.ALLOW_COLOR_WRITE))
						{
							int count = laGeometry.getVertexCount();
							for(int j=0; j<count; j++)
								laGeometry.setColor(j, colour);
						}
					}
				}
			} // if we have a shape
		} //for all children
	} // setMaterial()

	/**
	 * Sets transparency of all the shapes within an input branch group.
	 * @param bg the branch group containing the shapes whose transparency is to be changed. If the input
	 *          branch group argument is of type {@link BranchGroup},
	 *          each child of the input child group will be tested for being a
	 *          {@link Shape3D}.
	 * @param transparency Transparency to set, between 0.0 (opaque) and 1.0  (transparent).
	 */
	static void setTransparency(BranchGroup bg, float transparency)
	{
		// Out-of-range values are clamped, e.g. -0.2 becomes 0.0 and 1.3 becomes 1.0.
		if(transparency < 0.0f)
			transparency = 0.0f;
		if(transparency > 1.0f)
			transparency = 1.0f;

		BranchGroup imageObj = (BranchGroup)bg.getChild(0);
		int numChildren = imageObj.numChildren();
		for(int i=0; i<numChildren; i++)
		{
			Node child = imageObj.getChild(i);
			if(child instanceof Shape3D)
			{
				Shape3D shape = (Shape3D)child;
				TransparencyAttributes trans;
				// Zero uses NONE so fully opaque objects are not blended; any other value uses
				// NICEST.
				if(transparency == 0.0f)
					trans = new TransparencyAttributes(TransparencyAttributes.NONE, transparency);
				else
					trans = new TransparencyAttributes(TransparencyAttributes.NICEST, transparency);
				shape.getAppearance().setTransparencyAttributes(trans);
			} // if we have a shape
		} //for all children
	} // setTransparency()

	/**
	 * Sets polygon attributes of all the shapes within an input branch group.
	 * @param bg the BranchGroup containing the shapes whose transparency is to be changed. If the input
	 *          branch group argument is of type {@link BranchGroup},
	 *          each child of the input child group will be tested for being a
	 *          {@link Shape3D}.
	 * @param polyAttributesMode Mode (POLYGON_FILL, POLYGON_LINE, POLYGON_POINT).
	 */
	static void setPolyAttributes(BranchGroup bg, int polyAttributesMode)
	{
		BranchGroup imageObj = (BranchGroup) bg.getChild(0);
		int numChildren = imageObj.numChildren();
		for (int i = 0; i < numChildren; i++)
		{
			Node child = imageObj.getChild(i);
			if (child instanceof Shape3D)
			{
				Shape3D shape = (Shape3D) child;
				// A cull face of 0 is CULL_NONE, so both sides of each polygon are drawn, with no
				// polygon offset.
				shape.getAppearance().setPolygonAttributes(new PolygonAttributes(polyAttributesMode, 0, 0));
			} // if we have a shape
		} //for all children
	} // setPolyAttributes()

	public void removeImageObject(BranchGroup imageObject)
	{
		this.imageGroup.removeChild(imageObject);
		// Recomputes the box from the remaining objects; with none left the box becomes null.
		this.updateBoundingBox(null);
	}

	/**
	 * Resets the view to the default viewpoint, with the z-axis up.
	 */
	void resetView()
	{
		Point3d eye;
		if (this.boundingBox != null)
		{
			// Places the camera at 1.25 times the width back along -x and -y and a quarter of the
			// depth up, e.g. 100 columns of 0.5 give x = -62.5.
			eye = new Point3d(-this.boundingBox.getPixelXSize() * this.boundingBox.getNCols() * 1.25,
					-this.boundingBox.getPixelYSize() * this.boundingBox.getNRows() * 1.25,
					this.boundingBox.getPixelZSize() * this.boundingBox.getNSlices() * 0.25);
		} else
			eye = new Point3d(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);

		this.setView(eye);
	} // resetView()

	/**
	 * Sets the view to a given azimuth and elevation relative to the centre of the object.
	 * @param radius Radius at which to put the camera.
	 * @param azimuth Azimuth angle, in radians; rotation about the z-axis.
	 * @param elevation Elevation angle, in radians.
	 */
	void setView(float radius, float azimuth, float elevation)
	{
		// we need to clip the maximum elevation
		if(elevation > MAX_ELEVATION)
			elevation = MAX_ELEVATION;
		else if(elevation < -MAX_ELEVATION)
			elevation = -MAX_ELEVATION;

		// Spherical to Cartesian, e.g. radius 10, azimuth 0 and elevation 0 give (10, 0, 0).
		double x = radius * Math.cos(azimuth) * Math.cos(elevation);
		double y = radius * Math.sin(azimuth) * Math.cos(elevation);
		double z = radius * Math.sin(elevation);

		this.setView(new Point3d(x, y, z));
	} // setView() (radial)
	
	/**
	 * Sets the view so that the camera is at a given location looking at the centre.
	 * @param location the point in space that the camera is looking from.
	 */
	void setView(Point3d location)
	{
		Transform3D viewTransform = new Transform3D();

		// The view is set by moving the model, not the view platform, so mouse behaviours and
		// flips all act on the same transform.
		viewTransform.lookAt(location, new Point3d(0.0, 0.0, 0.0), new Vector3d(0.0, 0.0, 1.0));
		// The flip is kept as the rightmost factor, so it applies to model coordinates before the
		// view; setFlipTransform depends on this order.
		viewTransform.mul(this.flipTransform);
		this.modelTransformGroup.setTransform(viewTransform);
	}
	
	/**
	 * Set the flip transform, by multiplying the object transform with an appropriate scaling matrix, if
	 * this is not the identity.
	 * @param flipVector The vector giving the scaling of the object.
	 */
	void setFlipTransform(Vector3d flipVector)
	{
		Transform3D flipTransform = new Transform3D();
		flipTransform.setScale(flipVector);
		// Only a changed flip alters the transform; a repeated call with the same vector does
		// nothing.
		if (!flipTransform.equals(this.flipTransform))
		{
			// need to remove previous flipping, and then add the new flipping
			Transform3D deFlipTransform = new Transform3D();
			deFlipTransform.invert(this.flipTransform);
			
			// The result is inverse(old flip) times new flip, e.g. changing (1, 1, -1) to (1, 1,
			// 1) multiplies by a scale of (1, 1, -1).
			deFlipTransform.mul(flipTransform);
			
			Transform3D currentTransform = new Transform3D();
			synchronized (this.modelTransformGroup)
			{
				this.modelTransformGroup.getTransform(currentTransform);
				// Right-multiplying replaces the old flip factor at the right end and keeps the
				// user's rotation, translation and zoom.
				currentTransform.mul(deFlipTransform);
				this.modelTransformGroup.setTransform(currentTransform);
				// and record the new flipTransform
				this.flipTransform.set(flipTransform);
			}
		} 
	} // setFlipTransform()
	
    
    /**
	 * Update the bounding box containing the geometry.
	 * @param currGenerator A GeometryGenerator that is returning the geometry.
	 */
    private void updateBoundingBox(GeometryGenerator currGenerator)
    {
    	// The box is the largest field of view along each axis over all objects plus the given
    	// generator, centred on the origin.
    	float maxX = 0.0f;
    	float maxY = 0.0f;
    	float maxZ = 0.0f;
    	
    	if(currGenerator != null)
    	{
	    	maxX = currGenerator.getFoVX();
	    	maxY = currGenerator.getFoVY();
	    	maxZ = currGenerator.getFoVZ();
    	}
    	
    	Enumeration<Node> e = this.imageGroup.getAllChildren();
    	if(e != null)
    	{
			int nChildren = 0;
	    	while(e.hasMoreElements())
	    	{
	    		Node child = e.nextElement();
	    		nChildren++;
	    		
	    		// Every child of imageGroup must carry a GeometryGenerator as user data, or this
	    		// line fails.
	    		GeometryGenerator gen = (GeometryGenerator)child.getUserData();
	    		float currMaxX = gen.getFoVX();
	    		float currMaxY = gen.getFoVY();
	    		float currMaxZ = gen.getFoVZ();
	    		
	    		if(currMaxX > maxX)
	    			maxX = currMaxX;
	    		if(currMaxY > maxY)
	    			maxY = currMaxY;
	    		if(currMaxZ > maxZ)
	    			maxZ = currMaxZ;
	    	}
	    } // if there are already objects in this canvas
    	

    	// update the bounding box variable
		if(maxX > 0.0f || maxY > 0.0f || maxZ > 0.0f)
			this.boundingBox = new Cuboid(-maxX / 2.0f, -maxY / 2.0f, -maxZ / 2.0f,
					                      new Vector3f(maxX, 0.0f, 0.0f),
					                      new Vector3f(0.0f, maxY, 0.0f),
							              new Vector3f(0.0f, 0.0f, maxZ),
					                      1, 1, 1);
		else // no FoV in any dimension
			this.boundingBox = null;
		
		// now update the bounding box on the canvas
		this.boundingBoxGroup.removeAllChildren(); // clear it out first
		if(this.boundingBox != null && this.showBoundingBox)
		{
			Appearance appearance = new Appearance();
			appearance.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.0f));
			appearance.setLineAttributes(new LineAttributes(0.5f, LineAttributes.PATTERN_DASH, true));
			
			BranchGroup shapeGroup = new BranchGroup();
			shapeGroup.setCollidable(false);
			shapeGroup.setCapability(BranchGroup.ALLOW_DETACH);

			Shape3D shape = new Shape3D(this.boundingBox.getGeometry(), appearance);
			shapeGroup.addChild(shape);
			this.boundingBoxGroup.addChild(shapeGroup);
		} // if we have objects to draw a bounding box around
		
		// The axis length depends on the box, so the axes are redrawn every time the box changes.
		this.updateAxes();
    } // updateBoundingBox()
    
	/**
	 * Update the axes on the canvas.
	 */
    void updateAxes()
	{
		this.axesGroup.removeAllChildren();
		if (this.showAxes && this.boundingBox != null)
		{
			// set up the transform to convert x, y and z coords into (flipped) voxel coordinates
			Transform3D flipConversion = new Transform3D();
			// The axes sit under the model transform, whose rightmost factor is the flip; this
			// inverse cancels it, so the axes are drawn unflipped while the image is flipped.
			flipConversion.invert(this.flipTransform);
			this.axesGroup.setTransform(flipConversion);
			
			Appearance appearance = new Appearance();
			appearance.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.0f));
			appearance.setLineAttributes(new LineAttributes(0.5f, LineAttributes.PATTERN_SOLID, true));

			BranchGroup shapeGroup = new BranchGroup();
			shapeGroup.setCollidable(false);
			shapeGroup.setCapability(BranchGroup.ALLOW_DETACH);

			// Six vertices make three segments, each from the origin along one axis.
			LineArray line = new LineArray(6,
										   GeometryArray.COORDINATES | GeometryArray.COLOR_3 );

			// now, extend the axes beyond the maximum FoV of the ROI
			Point3f[] corners = this.boundingBox.getCorners();
			// Because the box is centred, this is half the largest field of view, e.g. 100, 80 and
			// 40 give 50 and axes of length 52.5; all three axes get the same length.
			float maxFoV = -Float.MAX_VALUE;
			for(Point3f corner: corners)
			{
				if(corner.x > maxFoV)
					maxFoV = corner.x;
				if(corner.y > maxFoV)
					maxFoV = corner.y;
				if(corner.z > maxFoV)
					maxFoV = corner.z;
				}
			float maxExtent = 1.05f*maxFoV;
			Point3f point = new Point3f();
			point.set(0, 0, 0);
			line.setCoordinate(0, point);
			point.set(maxExtent, 0, 0);
			line.setCoordinate(1, point);
			point.set(0, 0, 0);
			line.setCoordinate(2, point);
			point.set(0, maxExtent, 0);
			line.setCoordinate(3, point);
			point.set(0, 0, 0);
			line.setCoordinate(4, point);
			point.set(0, 0, maxExtent);
			line.setCoordinate(5, point);

			for(int i=0; i<6; i++)
				line.setColor(i, this.AXIS_COLOUR);

			Shape3D shape = new Shape3D(line, appearance);
			shapeGroup.addChild(shape);

			shapeGroup.setCapability(BranchGroup.ALLOW_DETACH);
			this.axesGroup.addChild(shapeGroup);
		
			// set up a polygon attribute so that we can see all faces of the 3D text
			PolygonAttributes polyAttribs = new PolygonAttributes();
			polyAttribs.setCullFace(PolygonAttributes.CULL_NONE);
	
			BranchGroup textGroup = new BranchGroup();
			textGroup.setCapability(BranchGroup.ALLOW_DETACH);

			Transform3D rotator = new Transform3D();

			// text for the x axis	
			Text2D text2D = new Text2D("x", this.AXIS_COLOUR,
									   "SansSerif",
									   TEXT_FONT_SIZE,
									   Font.PLAIN);
			text2D.getAppearance().setPolygonAttributes(polyAttribs);
			
			Transform3D translation = new Transform3D();
			// Labels scale with the axis length, so they keep the same size relative to the model.
			translation.setScale(maxExtent/3.0f);
			translation.setTranslation(new Vector3f(maxExtent, 0.0f, 0.0f));
  			TransformGroup translateTG = new TransformGroup(translation);
			translateTG.addChild(text2D);
			textGroup.addChild(translateTG);
			
			// text for the y axis	
			text2D = new Text2D("y", this.AXIS_COLOUR,
							    "SansSerif",
							    TEXT_FONT_SIZE,
								Font.PLAIN);
			text2D.getAppearance().setPolygonAttributes(polyAttribs);
			
			// The transform is reused from the x label, so it is reset before the new scale and
			// rotation.
			translation.setIdentity();
			translation.setScale(maxExtent/3.0f);
			// text needs to be rotated..
			rotator.rotX(Math.PI/2.0);
			translation.mul(rotator);
			rotator.rotY(Math.PI/2.0);
			translation.mul(rotator);
			translation.setTranslation(new Vector3f(0.0f, maxExtent, 0.0f));
  			translateTG = new TransformGroup(translation);
			translateTG.addChild(text2D);
			textGroup.addChild(translateTG);

			// text for the z axis	
			text2D = new Text2D("z", this.AXIS_COLOUR,
							   "SansSerif",
							   TEXT_FONT_SIZE,
							   Font.PLAIN);
			text2D.getAppearance().setPolygonAttributes(polyAttribs);
			
			translation.setIdentity();
			translation.setScale(maxExtent/3.0f);
			// text needs to be rotated..
			rotator.rotX(Math.PI/2.0);
			translation.mul(rotator);
			rotator.rotY(Math.PI);
			translation.mul(rotator);
			// The z label is shifted along x by an amount that depends on the text scale, as well
			// as being moved to the top of the z axis.
			translation.setTranslation(new Vector3f(TEXT_FONT_SIZE * maxExtent * text2D.getRectangleScaleFactor() / 4.0f, 0.0f, maxExtent));
  			translateTG = new TransformGroup(translation);
			translateTG.addChild(text2D);
			textGroup.addChild(translateTG);

			textGroup.setCapability(BranchGroup.ALLOW_DETACH);
			this.axesGroup.addChild(textGroup);
		} // if we are supposed to show the axes
    } // updateAxes()
    
	/**
	 * Gets the preferred size of the image canvas.
	 * @return the preferred canvas size.
	 */
	@Override
	public Dimension getPreferredSize()
    {
		// The preferred size is always 512 by 512, however many objects are shown.
		return new Dimension(DEFAULT_SIZE, DEFAULT_SIZE);
	} // getPreferredSize()
	    
    /**
	 * Gets the bounding box.
	 * @return the bounding box.
	 */
	Cuboid getBoundingBox()
	{
		return this.boundingBox;
	}

    /**
     * Sets whether a bounding box around the object(s) is displayed.
     * @param show If true, a bounding box will be drawn.
     */
	void setShowBoundingBox(boolean show)
    {
    	this.showBoundingBox = show;
    	this.updateBoundingBox(null);
    }

    /**
     * Gets whether a bounding box around the object(s) is being displayed.
     * @return true if a bounding box being shown, false if not.
     */
	boolean getShowBoundingBox()
    {
    	return this.showBoundingBox;
    }

    /**
     * Sets whether the coordinate axes is to be displayed.
     * @param show If true, the coordinate axes will be drawn.
     */
    void setShowAxes(boolean show)
    {
    	this.showAxes = show;
    	this.updateAxes();
    }

    /**
     * Gets whether the coordinate axes is being displayed.
     * @return true if the axes are being shown, false if not.
     */
    boolean getShowAxes()
    {
    	return this.showAxes;
    }

	/**
	 * Current screen capture state. True if we are going to do a screen capture next time the canvas is repainted.
	 */
	private boolean screenCapturePending = false;
	
	/**
	 * The name of the file to write for a screen capture.
	 */
	private String screenCaptureFile = null;

	/**
	 * Turn on screen capture.
	 * @param screenCaptureFileName name of the file to save the screen capture to.
	 */
	void screenCapture(String screenCaptureFileName)
	{
		this.screenCapturePending = true;
		this.screenCaptureFile = screenCaptureFileName;
		// The capture is taken in postSwap after the next repaint, not here.
		this.repaint();	
	} // screenCapture();
	
	/**
	 * Called immediately after the doubleBuffer swap.
	 * This method is invoked when doubleBufferEnable is true and
	 * the mode is set to part of the measured loop.  This method
	 * should be overridden by a subclass that wants to execute some
	 * code immedately following the dobuleBuffer swap.  The default version
	 * of this method does nothing.
	 */
	public void postSwap()
	{
		if(this.screenCapturePending) // screen capture has been turned on
		{
			// capture the screenshot from the screen: GraphicsContext3D.readRaster reads black
			// under Java 17 with Mesa, while the swapped frame is on the screen
	        BufferedImage image;
	        try
	        {
	        	// This copies a region of the screen, so any window covering the canvas at that
	        	// moment appears in the picture.
	        	image = new Robot().createScreenCapture(new Rectangle(this.getLocationOnScreen(), this.getSize()));
	        }
	        catch (AWTException | SecurityException e)
	        {
	        	// The pending flag is cleared on every path, so each request produces at most one
	        	// capture attempt.
	        	this.screenCapturePending = false;
	        	this.frame.showError("screen capture failed: " + e.getMessage());
	        	return;
	        }

			try
			{
				// The file is written on a separate thread, so the render thread is not held up by
				// the write.
				PictureWriterThread writerThread = new PictureWriterThread(this.frame, image, this.screenCaptureFile);
				writerThread.setPriority(Thread.NORM_PRIORITY);
				writerThread.start();
			} catch (CancelledException e)
			{
				this.frame.showStatus("cancelled");
			} catch (IOException e)
			{
				this.frame.showStatus(e.getMessage());
				this.frame.showError("screen capture failed: " + e.getMessage());
			}
			this.screenCapturePending = false;
			this.screenCaptureFile = null;
	    } // if screen capture pending
	} // postSwap()


}
