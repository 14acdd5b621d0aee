/*
 * Models a goods detail: review summary, the goods itself, its store, whether it is favorited, and
 * a SKU tree of spec dimensions. Only favorite and each spec value's plain flag have setters, so
 * those two are the state a screen can change after loading. SpecAdapter reads the tree: it titles
 * each row with k and greys out and disables any value whose plain flag is false.
 */
package net.elnofen.communityclient.shop.Bean;

import java.math.BigDecimal;
import java.util.List;

public class ShopGoodsDetailBean {
    private FeedbackDTO feedback;
    private GoodsDTO goods;
    private StoreDTO store;
    /**
     * Has a setter, so a caller can flip it locally after a favorite toggle without rebuilding the
     * whole bean.
     */
    private boolean favorite;
    private SkuDTO sku;

    public FeedbackDTO getFeedback() {
        return feedback;
    }

    public GoodsDTO getGoods() {
        return goods;
    }

    public StoreDTO getStore() {
        return store;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public SkuDTO getSku() {
        return sku;
    }

    public static class FeedbackDTO {
        /**
         * A double, so fractions such as 4.5 are kept; RatingBar.setSelectedNumber(double) can
         * draw such a value as a partly filled star.
         */
        private double star;
        private int counts;

        public double getStar() {
            return star;
        }

        public int getCounts() {
            return counts;
        }
    }

    public static class GoodsDTO {
        /**
         * An int here, while the other beans in this package keep ids as String.
         */
        private int id;
        private String name;
        private String descript;
        private BigDecimal price;
        private String pic;
        private String gallery;
        private String detailImg;
        private String detail;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescript() {
            return descript;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public String getPic() {
            return pic;
        }

        public String getGallery() {
            return gallery;
        }

        public String getDetailImg() {
            return detailImg;
        }

        public String getDetail() {
            return detail;
        }
    }

    public static class StoreDTO {
        private String storeName;
        private String storeImg;

        public String getStoreName() {
            return storeName;
        }

        public String getStoreImg() {
            return storeImg;
        }
    }

    public static class SkuDTO {
        private List<TreeDTO> tree;

        public List<TreeDTO> getTree() {
            return tree;
        }

        public static class TreeDTO {
            private String k;
            /**
             * Exposed through getKS; SpecAdapter uses only k, as the row title.
             */
            private String k_s;
            private List<VDTO> v;

            public String getK() {
                return k;
            }

            public String getKS() {
                return k_s;
            }

            public List<VDTO> getV() {
                return v;
            }

            public static class VDTO {
                private String id;
                private String name;
                /**
                 * Starts true, so a value is selectable unless something sets it false.
                 * SpecAdapter disables and greys a value only when this is false, and setPlain
                 * lets a caller change it after loading.
                 */
                private boolean plain = true;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public boolean isPlain() {
                    return plain;
                }

                public void setPlain(boolean plain) {
                    this.plain = plain;
                }
            }
        }
    }
}
