package com.gp.design.mapedit.view;

import com.gp.MxResourceRepository;
import com.gp.MxStringPool;
import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapNode;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.client.chart.map.xml.FxXmlReader;
import com.gp.client.chart.map.xml.FxXmlWriter;
import com.gp.client.graphics.general.images.MxImageHeap;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.designer.DxMainFrame;
import com.gp.design.designer.DxPaneInterface;
import com.gp.design.designer.dialogs.DxFileChooser;
import com.gp.design.mapedit.FxMainFrame;
import com.gp.design.mapedit.action.FxActionManager;
import com.gp.design.mapedit.action.factory.FxActionSource;
import com.gp.design.mapedit.importer.QxImportException;
import com.gp.design.mapedit.importer.QxImporter;
import com.gp.design.mapedit.importer.esri.QxESRIImporter;
import com.gp.design.mapedit.importer.pdf.QxPDFImporter;
import com.gp.design.mapedit.scan.pdf.PathBuilder;
import com.gp.design.mapedit.view.config.FxOptions;
import com.gp.design.mapedit.view.config.FxRecentFilesList;
import com.gp.design.mapedit.view.util.FxProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ButtonModel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//============================================================
// <T>Panel to provide user interface of map editor.</T>
//============================================================
public class	FxMapPanel extends JPanel implements DxPaneInterface {

	//	Configuration settings (e.g. recent file list and etc).

	private FxOptions options = FxOptions.load ();
	
	/**
	 * Image file types offered by addImageLeaf; PDF is listed only when the PDF library is
	 * present.
	 */
	private final MxFileFilter[] ImageFilters;

	//	Objects editing map elements - clipboard's content.

	private FxMapElement[]		clipboardObjects;

	//	System-wide resource settings.

	protected final FxProperties		properties = new FxProperties ("system.properties");

	//	<B>FxMapPanel</B> #selectionModel.
	protected final FxSelectionModel	selectionModel = new FxSelectionModel ();
	//	<B>FxMapPanel</B> #actionManager.
	protected final FxActionManager		actionManager = new FxActionManager ();
	//	<B>FxMapPanel</B> #actionSource, #actionSource general property value.
	protected final FxActionSource		actionSource;
	//	<B>FxMapPanel</B> #recentFiles, #recentFiles source.
	protected final FxRecentFilesList	recentFiles;

	private FxMapRoot			model = new FxMapRoot
	();

	protected final FxMapTree		tree = new FxMapTree
			(this);

	protected final FxMapView		view  = new FxMapView
			(this);

	protected final JSplitPane		split = new JSplitPane
			(JSplitPane.HORIZONTAL_SPLIT);

	private final QxImporter		mapImporter = new QxImporter ();

	/**
	 * Enables editing actions to match the selection: editing needs a selection, and inserting or
	 * pasting needs nothing selected or a node, so children can be added.
	 */
	private ChangeListener			selectionChangeListener = new ChangeListener () {
		@Override
		public void	stateChanged (ChangeEvent event) {
			FxMapElement	sel = selectionModel.getSelectedItem ();
			boolean isarea = (sel instanceof FxMapArea);

			actionSource.getAction   ("editArea").setEnabled (isarea);

			boolean isNull = sel == null;

			actionSource.getAction ("cut").setEnabled (!isNull);
			actionSource.getAction ("copy").setEnabled (!isNull);
			actionSource.getAction ("delete").setEnabled (!isNull);
			// The isNull check comes first, so sel.isNode() is never called on null.
			actionSource.getAction ("paste").setEnabled (isNull || sel.isNode ());

			boolean insert = isNull || sel.isNode ();
			actionSource.getAction ("addItem").setEnabled (insert);
			actionSource.getAction ("addText").setEnabled (insert);
			actionSource.getAction ("addArea").setEnabled (insert);
			actionSource.getAction ("addImage").setEnabled (insert);

			sel = selectionModel.getSelectedItem ();

			// The toolbar buttons depend on whether the selection, or any of its descendants, is
			// of the given class.
			actionSource.getToolBarButton("transform").setEnabled (sel != null && containsType (sel, FxMapArea.class));
			actionSource.getToolBarButton("align").setEnabled (sel != null && containsType (sel, FxMapText.class));
			actionSource.getToolBarButton("font").setEnabled (sel != null && containsType (sel, FxMapText.class));
			actionSource.getToolBarButton("annotation").setEnabled (sel != null && containsType (sel, FxMapItem.class));

			// Image outline building needs exactly one selected item that is an image.
			actionSource.getAction ("buildImageOutline").setEnabled
				(selectionModel.getSelectedCount ()==1
				&&
				selectionModel.getSelectedItem () instanceof FxMapImage);
		}
	};
	
	private ChangeListener			controllerChangeListener = new ChangeListener () {
		public void	stateChanged (ChangeEvent e) {
			// Keeps the toggle buttons in step with the active controller, falling back to
			// editItem when there is no controller or it has no matching model.
			ButtonModel model = view.getController ()==null? null : actionSource.getModel (view.getController ()
				.getActionName ());

			if (model == null)
				actionSource.getModel ("editItem").setSelected (true);
			else
				model.setSelected (true);
		}
	};

	//	IO conversion stuff (e.g. loading and save)

	private final DxFileChooser 	fc = new DxFileChooser (MxFileFilter.MapFilter);

	/**	Builds a map area editor.
	 **/
	public			FxMapPanel (FxMainFrame owner) {
		// The split pane holds the tree on the left and the view on the right, with the divider at
		// 160 pixels.
		super (new BorderLayout ());

		this.split.setLeftComponent (new JScrollPane (tree));
		this.split.setRightComponent (new JScrollPane (view));
		this.split.setDividerLocation (160);
		this.add (split, BorderLayout.CENTER);

		// Must be created before the popup, the listeners and the menu lookups below, which all
		// read actionSource.
		this.actionSource = new FxActionSource (this, actionManager, "action.xml");

		//	Shares the main popup menu between tree and view.

		JPopupMenu menu = actionSource.getPopup("main");

		tree.setPopup(menu);
		view.setPopup(menu);

		//====================================================
		// Parse resource file for general elements color property
		//====================================================

		Color	back = properties.getColor ("background")
			, fore = properties.getColor ("foreground")
			, acti = properties.getColor ("selectionBackground")
			, acti2 = properties.getColor ("selectionForeground");

		tree.setBackground (back);
		view.setBackground (back);

		tree.setForeground (fore);
		view.setForeground (fore);

		tree.setSelectionBackground (acti);
		tree.setSelectionForeground (acti2);

		view.setSelectionBackground (acti);
		view.setSelectionForeground (acti2);

		//	Integrates view, tree and controller for get
		//	a single selection model.

		tree.setSelectionModel (this.selectionModel);
		view.setSelectionModel (this.selectionModel);

		tree.setActionManager (this.actionManager);
		view.setActionManager (this.actionManager);

		//	Integrates view and tree.

		tree.setModel (this.model);
		view.setModel (this.model);

		//	Integrates controller with list of selected items (including objects
		//	from tree and view to selection model.

		this.selectionModel.addChangeListener   (selectionChangeListener);
		// Called once with null so that the action states match the empty initial selection before
		// any change event arrives.
		this.selectionChangeListener.stateChanged (null);
		
		this.view.addControllerChangeListener(controllerChangeListener);
		actionSource.getModel ("editItem").setSelected (true);
		actionSource.getModel ("showOut").setSelected (true);
		
		// The recent-files submenu is taken to be the second-to-last item of the first menu;
		// reordering action.xml changes which item is used.
		this.recentFiles = new FxRecentFilesList
			(owner, (JMenu)getMenuBar ().getMenu (0).getMenuComponent (getMenuBar ().getMenu (0).getMenuComponentCount () - 2));

		recentFiles.fromString (options.recentFiles);
		// Also sets the frame title when the panel already has a frame.
		setCurrentFile (null);

		//	PDF support is available only when the PDF library is on the classpath.

		boolean usePDF = true;
		
		try {
			// The class is only looked up, never used here, to find out whether the PDF library is
			// present.
			Class.forName ("com.lowagie.text.pdf.PdfReader");
		}
		catch (ClassNotFoundException ex) {
			usePDF = false;
		}

		if (usePDF) {
			ImageFilters = new MxFileFilter[] {
				MxFileFilter.GIF, 
				MxFileFilter.PNG, 
				MxFileFilter.JPG, 
				MxFileFilter.PDF,
			};
		}
		else {
			ImageFilters = MxFileFilter.ImageFilters;
		}

		// The ESRI importer is always available, while the PDF importer is added only alongside
		// the library.
		mapImporter.addImporter(new QxESRIImporter());
		
		if (usePDF)
			mapImporter.addImporter(new QxPDFImporter());
	}

	/**	Returns current map wrapped by map area editor.
	 **/
	public FxMapRoot
		getModel  ()
	{
		return model;
	}

	/**
	 * <P><B>Modifies</B>: map view, model of map tree, undo history.
	 * <P>Sets model of current map
	 * as fields of both view and tree. Then clears current selection.
	 * @param model Map model.
	 */
	public void setModel(FxMapRoot model) {
		// Clears the undo history so that undo cannot reach a model that has been replaced, and so
		// canDiscard sees no unsaved changes.
		actionManager.clear();

		this.model = model;
		this.tree.setModel (this.model);
		this.view.setModel (this.model);

		this.selectionModel.clearSelection();
		actionSource.getModel("editItem").setSelected(true);
	}

	/**
	 * Gets the selection model.
	 * @return Selection model.
	 */
	public FxSelectionModel getSelectionModel()
	{
		return selectionModel;
	}

	/**
	 * Gets the selected item.
	 * @return Selected item of the view.
	 */
	public FxMapElement getSelectedItem()
	{
		return view.getSelectedItem();
	}

	/**
	 * <P>Gets map panel menu bar.
	 * @return Map panel menu bar.
	 */
	public JMenuBar	getMenuBar()
	{
		return actionSource.getMenuBar();
	}

	/**
	 * <P>Gets map panel toolbar.
	 * @return Map panel toolbar.
	 */
	public JToolBar	getToolBar()
	{
		return actionSource.getToolBar();
	}

	/**
	 * <P>Get the map view, which provides an visual interface for
	 *   placing and editing objects in a drawing.
	 * @return The map view.
	 */
	public FxMapView getView()
	{
		return view;
	}

	/**
	 * Get the map tree, which provides a hierarchical interface for
	 *   placing and editing objects in a drawing.
	 */
	public FxMapTree getTree()
	{
		return tree;
	}

	/**
	 * Gets the action manager.
	 * @return Action manager.
	 */
	public FxActionManager getActionManager()
	{
		return actionManager;
	}

	/**
	 * Saves settings and exits the application.
	 */
	public void projectExit () throws IOException {
		// The user can cancel here, in which case the application keeps running.
		if (!canDiscard()) return;

		//	Ending session properly before turning off.
		setCurrentFile (null);

		// The recent-files list is saved after the current file is cleared.
		options.recentFiles = recentFiles.toString ();
		options.save ();
		System.exit (0);
	}

	/**
	 * Closes current map area, and opens new one.
	 */
	public void projectNew()
	{
		//	Confirms on discarding current map.
		if (!canDiscard()) return;
		//	Creates new map model.
		this.setModel(new FxMapRoot());
		//	Resets current map reference.
		this.setCurrentFile(null);
	}

	/**
	 * Load a map file.
	 */
	public void	projectOpen () {
		//	Browsing for existing map area.
		File	file = fc.getFileToLoad (getFrame (),
				MxResourceRepository.getLocalString ("%File.Load", "Load"),
				MxFileFilter.MAP);

		if (file != null)
			projectOpen (file.getAbsolutePath());
	}

	/**
	 * Load a map file.
	 */
	public void projectOpen(String path) {
		//	Confirms on discarding current map.
		if (!canDiscard()) return;

		try {
			// A missing file or a map that does not parse is reported; if loading fails, the current
			// model and file stay unchanged.
			setModel(FxXmlReader.load (path, null));
		}
		catch (FileNotFoundException ex) {
			warn(ex.getMessage());
			return;
		}
		catch (RuntimeException ex) {
			warn(ex.getMessage());
			return;
		}
		//	Saves current map reference.
		this.setCurrentFile(path);
	}

	/**
	 * Save the map.
	 * @return false if saving failed or was cancelled.
	 */
	public boolean projectSave()
	{
		// A map with no file yet goes through Save As.
		if (!recentFiles.hasCurrentFile())
			return projectSaveAs();
		else
		if (!saveModel (recentFiles.getCurrentFile()))
			return false;

		// Clearing undo marks the map as saved, which canDiscard relies on.
		actionManager.clear();
		return true;
	}

	/**
	 * Save the map to a chosen file.
	 */
	public boolean projectSaveAs ()
	{
		//	Browsing for disc file to save current map.
		File f = fc.getFileToSave (getFrame (), 
			MxResourceRepository.getLocalString ("%File.Save", "Save"), 
			MxFileFilter.MAP);

		if (f == null)
			return false;

		if (!saveModel (f.getAbsolutePath ()))
			return false;

		actionManager.clear();
		setCurrentFile (f.getAbsolutePath());

		return true;
	}

	/**
	 * Imports a map through the registered importers.
	 */
	public void projectImportMap()	{
		File	f = fc.getFileToLoad (getFrame (),
						mapImporter.getFilters (), new File (".")
		);

		if (f == null) return;

		FxMapRoot ret = null;

		try {
			// Importing is done before asking about discarding, so a failed import never prompts
			// the user.
			ret = mapImporter.Import (f);
		}
		catch (QxImportException ex) {
			warn(ex.getMessage());
			return;
		}

		if (ret == null || !canDiscard ()) return;

		setModel (ret);
		// An imported map has no file of its own, so the next save asks for a path.
		setCurrentFile (null);
	}

	/**
	 * Save the map.
	 * @return false if writing failed.
	 */
	public boolean saveModel(String path) {
		try {
			FxXmlWriter
				.save (path, getModel (), "UTF-8");
		}
		catch (IOException ex) {
			warn (ex.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * At least confirm not saved parameters on closing map panel.
	 * @return @b true
	 *   if the current map may be discarded,
	 *		@b false, in other case.
	 */
	public boolean canDiscard () {
		// An empty undo stack is treated as meaning there are no unsaved changes.
		if (actionManager.peekUndo() == null)
			return true;

		// A failed autosave asks, as without autosave.
		if (options.autoSave && recentFiles.hasCurrentFile() && projectSave())
			return true;

		switch (DxMainFrame.showYesNoCancelDialog (
			MxResourceRepository.getLocalString ("Confirm"), 
			MxResourceRepository.getLocalString ("%DoYouWantToSaveThisMap", 
			"Do you want to save this map?")))	{
		case JOptionPane.YES_OPTION:
			return projectSave ();
		case JOptionPane.CANCEL_OPTION:
			return false;
		// NO, and closing the dialog, discard the changes without saving.
		default:
			return true;
		}
	}

	/**
	 * Sets current map reference.
	 */
	public void
			setCurrentFile (String path) {
		recentFiles.setCurrentFile (path);
		if (getFrame () != null)
			getFrame ().setTitle
				(recentFiles.getCurrentFile ());
	}

	public void addImageLeaf () {
		File file = fc.getFileToAccept (
			getFrame (), ImageFilters, null);

		if (file == null) {
			// On cancel, the tool selection is restored to the active controller's button.
			controllerChangeListener.stateChanged (null);
			return;
		}

		Image image = null;

		try {
			// PDFs are rendered to a 1-bit image, and other files go through the image heap.
			if (MxFileFilter.PDF.accept (file))
				image = PathBuilder.getImage (file.getAbsolutePath ());
			else
				image = MxImageHeap.getImageEntry (file.getAbsolutePath ()).getImage ();
		}
		catch (IOException ex) {
			warn(ex.getMessage());
			return;
		}

		view.setPictController (image);
	}

	public void
			addTextLeaf () {
		view.setTextController ();
	}

	public void
			addAreaLeaf () {
		view.setAreaController ();
	}

	public void
			copyToClipboard () {
		FxMapElement[] sel = view.getSelectionModel ().getSelectedItems ();

		// Replaces each selected entry with a copy, so later edits do not change the clipboard
		// contents.
		for (int i = 0; i < sel.length; i ++)
			sel[i] = sel[i].copy ();

		setClipboardObjects (sel);
	}

	public void
			zoomIn () {
		view.setScale (view.getScale () * 2.f);
		updateZoom ();
	}

	public void
			zoomOut () {
		view.setScale (view.getScale () * 0.5f);
		updateZoom ();
	}

	public void
			zoomActualSize () {
		view.setScale (1.f);
		updateZoom ();
	}

	public void
			selectAll () {
		FxMapElement[] sel = new FxMapElement[model.size ()];

		for (int i = 0; i < sel.length; i ++)
			sel[i] = model.get (i);

		selectionModel.selectItems (sel);
	}

	private void
			updateZoom () {
		// The limits are checked after scaling: zoomIn stays enabled up to a scale of 4, so scales
		// of 8 and above are reachable (4 becomes 8), and zoomOut stays enabled down to 0.5, so
		// 0.25 is reachable.
		actionSource.getAction ("zoomIn").setEnabled (view.getScale () <= 4f);
		actionSource.getAction ("zoomOut").setEnabled (view.getScale () >= .5f);
		// This assumes the panel is already inside an FxMainFrame.
		getFrame ().setZoom (view.getScale ());
	}

	public FxMapElement[]
			getClipboardObjects () {
		return clipboardObjects;
	}

	public void	setClipboardObjects
			(FxMapElement[] obj) {
		clipboardObjects = obj;
	}

	public FxMainFrame
			getFrame () {
		// Returns null until the panel is added to a window, and the cast fails if the top-level
		// window is not an FxMainFrame.
		return (FxMainFrame)getTopLevelAncestor ();
	}

	private void
			warn (String txt) {
		JOptionPane.showMessageDialog (getFrame (), txt);
	}
	public void	onShow ()   {
		actionSource.getToolBar ().setVisible (true);
		// Menus 1 and 2 are enabled only while this tab is shown.
		actionSource.getMenuBar().getMenu(1).setEnabled (true);
		actionSource.getMenuBar().getMenu(2).setEnabled (true);
	}
	public void	onHide ()   {
		// Switching back to the item controller cancels any pending insert tool when the tab is
		// hidden.
		view.setItemController ();
		actionSource.getToolBar ().setVisible (false);
		actionSource.getMenuBar().getMenu(1).setEnabled (false);
		actionSource.getMenuBar().getMenu(2).setEnabled (false);
	}
	public String	getTitle () {
		return MxStringPool .getString ("maps.editor.Map");
	}
	private boolean containsType
		  (FxMapElement el, Class cl) {
		// Matching uses the exact class, so subclasses do not count.
		if (el.isLeaf ())
			return el.getClass () == cl;

		if (el.getClass () == cl)
			return true;

		// Every non-leaf element is assumed to be an FxMapNode.
		FxMapNode node = (FxMapNode)el;

		for (int i = 0; i < node.size (); i ++)
			if (containsType (node.get (i), cl))
				return true;

		return false;
	}
}
