/*
 * Models a Foreign element holding four image cells: offset X, offset Y, height and width. Each
 * cell can be replaced through a setter that also registers a binding for that cell. Its bounds
 * are built lazily as a derived node that scales the four cell values by the context factor and is
 * hooked into each cell, and visitors walk the four cells in a fixed order.
 */
package com.syvoto.B.D;

import java.awt.geom.Rectangle2D;

class ForeignElement extends DA implements com.syvoto.B.B.W {

  static final String ELEMENT_NAME = "Foreign";

  /**
   * Null until the first getBoundsNode call; after that the same node is returned every time.
   */
  private com.syvoto.B.C.B_2 foreignBounds;

  private com.syvoto.B.B.H imgOffsetX;
  private com.syvoto.B.B.H imgOffsetY;
  private com.syvoto.B.B.H imgHeight;
  private com.syvoto.B.B.H imgWidth;

  ForeignElement()
  {
    super(ELEMENT_NAME);

    // Bindings are registered by cell name at construction, and again per cell object whenever a
    // setter installs a new cell.
    Ă("ImgOffsetX", new ImgOffsetXBinding());
    Ă("ImgOffsetY", new ImgOffsetYBinding());
    Ă("ImgHeight", new ImgHeightBinding());
    Ă("ImgWidth", new ImgWidthBinding());
  }

  /** Returns the scaled bounds of the foreign image. */
  public Rectangle2D ư()
  {
    return (Rectangle2D)getBoundsNode().Ć();
  }

  com.syvoto.B.C.B_2 getBoundsNode()
  {
    if (foreignBounds == null) {
      foreignBounds = createBoundsNode();
    }
    return foreignBounds;
  }

  // creates a node that recomputes the bounds whenever one of the image cells changes
  private com.syvoto.B.C.B_2 createBoundsNode()
  {
    final com.syvoto.B.C.L node =
        new com.syvoto.B.C.L(
            "Foreign Bounds", ā()) {
          protected Object Đ() {
            // Every component is multiplied by the same scale, so with scale 2, offset X 1.5 and
            // width 10 the rectangle starts at x 3 and is 20 wide.
            final double scale = getContext().Ć();
            return new Rectangle2D.Double(
                scale * ForeignElement.this.Ƴ().Ĉ(),
                scale * ForeignElement.this.Ư().Ĉ(),
                scale * ForeignElement.this.Ʊ().Ĉ(),
                scale * ForeignElement.this.Ʋ().Ĉ());
          }
        };
    // The node is added to each cell's ċ() collection; this reads all four cells, so they must be
    // set before the bounds are first requested.
    Ƴ().ċ().ā(node);
    Ư().ċ().ā(node);
    Ʊ().ċ().ā(node);
    Ʋ().ċ().ā(node);
    return node;
  }

  C_2.K ē()
  {
    return (C_2.K)super.ē();
  }

  public void ā(com.syvoto.B.B.__ visitor) {
    // Fields are visited only when visitor.ā(this) returns true, and visitor.Ă(this) is called
    // after them.
    if (visitor.ā(this)) {
      visitFields(visitor);
      visitor.Ă(this);
    }
  }

  void visitFields(com.syvoto.B.B.__ visitor) {
    ā(visitor, imgOffsetX);
    ā(visitor, imgOffsetY);
    ā(visitor, imgHeight);
    ā(visitor, imgWidth);
  }

  public com.syvoto.B.B.H ĸ() {
    return Ƴ();
  }

  void setImgOffsetX(com.syvoto.B.B.H imgOffsetX)
  {
    Ă(imgOffsetX, new ImgOffsetXBinding());
    this.imgOffsetX = imgOffsetX;
  }

  /** Returns the ImgOffsetX cell. */
  public com.syvoto.B.B.H Ƴ()
  {
    return imgOffsetX;
  }

  void setImgOffsetY(com.syvoto.B.B.H imgOffsetY)
  {
    Ă(imgOffsetY, new ImgOffsetYBinding());
    this.imgOffsetY = imgOffsetY;
  }

  /** Returns the ImgOffsetY cell. */
  public com.syvoto.B.B.H Ư()
  {
    return imgOffsetY;
  }

  void setImgHeight(com.syvoto.B.B.H imgHeight)
  {
    Ă(imgHeight, new ImgHeightBinding());
    this.imgHeight = imgHeight;
  }

  /** Returns the ImgHeight cell. */
  public com.syvoto.B.B.H Ʋ()
  {
    return imgHeight;
  }

  void setImgWidth(com.syvoto.B.B.H imgWidth)
  {
    Ă(imgWidth, new ImgWidthBinding());
    this.imgWidth = imgWidth;
  }

  /** Returns the ImgWidth cell. */
  public com.syvoto.B.B.H Ʊ()
  {
    return imgWidth;
  }

  class ImgWidthBinding extends Y {
    public com.syvoto.B.B.H ā(com.syvoto.B.B.J v) {
      return ForeignElement.this.ē().ā(v).Ʊ();
    }

    /**
     * Writes go to the element that ē().ā(v) resolves for v, which must be a ForeignElement for
     * the cast to pass.
     */
    void ā(com.syvoto.B.B.J v, com.syvoto.B.B.S cellValue) {
      ((ForeignElement)ForeignElement.this.ē().ā(v)).setImgWidth((com.syvoto.B.B.H)cellValue);
    }
  }

  class ImgHeightBinding extends Y {
    public com.syvoto.B.B.H ā(com.syvoto.B.B.J v) {
      return ForeignElement.this.ē().ā(v).Ʋ();
    }

    void ā(com.syvoto.B.B.J v, com.syvoto.B.B.S cellValue) {
      ((ForeignElement)ForeignElement.this.ē().ā(v)).setImgHeight((com.syvoto.B.B.H)cellValue);
    }
  }

  class ImgOffsetYBinding extends Y {
    public com.syvoto.B.B.H ā(com.syvoto.B.B.J v) {
      return ForeignElement.this.ē().ā(v).Ư();
    }

    void ā(com.syvoto.B.B.J v, com.syvoto.B.B.S cellValue) {
      ((ForeignElement)ForeignElement.this.ē().ā(v)).setImgOffsetY((com.syvoto.B.B.H)cellValue);
    }
  }

  class ImgOffsetXBinding extends Y {
    public com.syvoto.B.B.H ā(com.syvoto.B.B.J v) {
      return ForeignElement.this.ē().ā(v).Ƴ();
    }

    void ā(com.syvoto.B.B.J v, com.syvoto.B.B.S cellValue) {
      ((ForeignElement)ForeignElement.this.ē().ā(v)).setImgOffsetX((com.syvoto.B.B.H)cellValue);
    }
  }

}
