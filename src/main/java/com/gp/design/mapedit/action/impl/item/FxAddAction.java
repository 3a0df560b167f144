/*
 * Adds a new element to the map model under the selected item, or under the model root when
 * nothing is selected. Redo attaches and selects the element, and undo detaches it, reselects the
 * parent and switches to the item controller. Subclasses supply the element and a display name,
 * and some also install a controller after adding.
 */
package com.gp.design.mapedit.action.impl.item;

import com.gp.MxStringPool;
import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapText;
import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.view.FxMapPanel;
import com.gp.design.mapedit.view.FxMapView;
import com.gp.design.mapedit.view.controller.FxAreaController;
import com.gp.design.mapedit.view.controller.FxItemController;

public abstract class FxAddAction extends FxActionImpl {

    protected final FxItemController itemController;
    protected final FxMapView view;
    protected final FxMapItem parent;
    protected final FxMapElement target;

    public FxAddAction(final FxMapView view, final FxMapElement target) {
        super();
        this.view = view;
        // The selection must be an FxMapItem or null; any other element type fails this cast.
        final FxMapItem selected = (FxMapItem) view.getSelectionModel().getSelectedItem();
        // The parent is fixed here, so redo always re-attaches the element to the same place.
        this.parent = selected == null ? view.getModel() : selected;
        this.target = target;
        this.itemController = new FxItemController(view);
    }

    public void redo() {
        parent.add(target);
        view.getSelectionModel().selectItem(target);
    }

    @Override
    public final void undo() {
        // Detaches from the element's current parent, not from the stored parent field.
        target.removeFromParent();
        view.getSelectionModel().selectItem(parent);
        view.setController(itemController);
    }

    public final static class Pict extends FxAddAction {

        public Pict(final FxMapView view, final FxMapImage target) {
            super(view, target);
        }

        @Override
        public String getName() {
            return MxStringPool.getString("maps.editor.AddImage");
        }

        @Override
        public void redo() {
            super.redo();
            // A new item controller is created on each redo rather than reusing the one built in
            // the constructor.
            view.setController(new FxItemController(view));
        }
    }

    public static class Item extends FxAddAction {

        public Item(final FxMapPanel view) {
            super(view.getView(), createElement());
        }

        /**
         * Static because it runs as an argument to the super constructor, before the instance
         * exists.
         */
        protected static FxMapElement createElement() {
            FxMapItem item = new FxMapItem();
            item.setName(MxStringPool.getString("maps.editor.item"));
            return item;
        }

        @Override
        public String getName() {
            return MxStringPool.getString("maps.editor.AddItem");
        }
    }

    public static class Text extends FxAddAction {

        public Text(FxMapView view, FxMapText text) {
            super(view, text);
        }

        @Override
        public void redo() {
            super.redo();
            view.setController(new FxItemController(view));
        }

        @Override
        public String getName() {
            return MxStringPool.getString("maps.editor.AddText");
        }
    }
    
    public static class Area extends FxAddAction{
        
        private final FxAreaController areaController;
        
        public Area(FxMapView view, FxMapArea area){
            super(view, area);
            // The view's controller must be an FxAreaController when this action is built, or the
            // cast fails. It is kept so that redo can refresh that controller's view even after
            // the controller has changed.
            this.areaController = (FxAreaController) view.getController();
        }

        @Override
        public String getName() {
            return MxStringPool.getString("maps.editor.AddArea");
        }

        @Override
        public void redo() {
            super.redo();
            areaController.applyToView();
        }
    }
}
