/*
 * Undoable action that scans the selected image into an outline item and inserts it into the
 * image's parent just after the image. Scanning happens once, in the constructor. redo and undo
 * only insert or remove the stored outline and move the selection between it and the image.
 */
package com.gp.design.mapedit.action.impl;

import com.gp.MxStringPool;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapImage;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.design.mapedit.action.FxActionImpl;
import com.gp.design.mapedit.scan.image.FxImageScannerPanel;
import com.gp.design.mapedit.view.FxMapPanel;
import com.gp.design.mapedit.view.FxSelectionModel;

public class FxBuildImageOutline extends FxActionImpl {
    private final FxSelectionModel selectionModel;
    private FxMapItem outline;
    private final FxMapImage target;
    private final FxMapItem parent;
    private final int index;
    
    public FxBuildImageOutline(FxMapPanel view) {
        selectionModel = view.getSelectionModel();
        // Precondition: the selected item is an FxMapImage, otherwise the cast fails.
        target = (FxMapImage) selectionModel.getSelectedItem();
        parent = target.getParent();
        index = parent.getIndex(target) + 1;
        outline = FxImageScannerPanel.scan(view, target.getImage());
        // A null scan result leaves the action cancelled, with no name or offsets applied.
        if (outline == null) {
            return;
        }
        outline.setName(MxStringPool.getString("maps.editor.outline"));
        for (int i = 0; i < outline.size(); i++) {
            FxMapElement e = outline.get(i);
            // Offsets every outline element by the image's x and y.
            e.translate(target.x, target.y);
        }
    }
    
    public boolean isCancelled() {
        return outline == null;
    }
    
    public void redo() {
        parent.insert(this.index, outline);
        selectionModel.selectItem(outline);
    }
    
    public void undo() {
        outline.removeFromParent();
        selectionModel.selectItem(target);
    }
}
