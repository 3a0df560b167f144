// Pop-up tips of the HTML image map. Each map area calls these with the id of the chart
// image, the id of its hidden tip table and the mouse event.

function xx_set_visible(imageId, tipId, e, visible) {
  var tip = document.getElementById(tipId);
  if (!tip)
    return;
  if (visible) {
    tip.style.display = "block";
    xx_move_tag(imageId, tipId, e);
    tip.style.visibility = "visible";
  } else {
    tip.style.visibility = "hidden";
    tip.style.display = "none";
  }
}

function xx_move_tag(imageId, tipId, e) {
  var tip = document.getElementById(tipId);
  if (!tip || tip.style.display == "none")
    return;
  e = e || window.event;
  var doc = document.documentElement;
  var scrollX = window.pageXOffset || doc.scrollLeft || 0;
  var scrollY = window.pageYOffset || doc.scrollTop || 0;
  var x = (e.pageX != null) ? e.pageX : e.clientX + scrollX;
  var y = (e.pageY != null) ? e.pageY : e.clientY + scrollY;
  var w = tip.offsetWidth, h = tip.offsetHeight;
  // The tip goes above and to the left of the pointer when it fits there.
  var left = (x - w - 4 >= scrollX) ? x - w - 4 : x + 12;
  var top = (y - h - 4 >= scrollY) ? y - h - 4 : y + 12;
  tip.style.left = left + "px";
  tip.style.top = top + "px";
}
