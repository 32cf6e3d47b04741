// Stand-in for the lljjcoder city picker's CityConfig: the picker's title, wheel type,
// preselected province/city/district names, cyclic wheels and whether Hong Kong/Macau/Taiwan show.
package com.lljjcoder.citywheel;

public class CityConfig {
    /**
     * Only the three-wheel province, city and district type exists in this stub, whereas the
     * library's WheelType also offers province-only and province-plus-city pickers.
     */
    public enum WheelType {
        PRO_CITY_DIS
    }

    public final String title;
    public final WheelType wheelType;
    public final String province;
    public final String city;
    public final String district;
    public final boolean provinceCyclic;
    public final boolean cityCyclic;
    public final boolean districtCyclic;
    public final boolean showGAT;

    private CityConfig(Builder b) {
        title = b.title;
        wheelType = b.wheelType;
        province = b.province;
        city = b.city;
        district = b.district;
        provinceCyclic = b.provinceCyclic;
        cityCyclic = b.cityCyclic;
        districtCyclic = b.districtCyclic;
        showGAT = b.showGAT;
    }

    public static class Builder {
        private String title = "";
        private WheelType wheelType = WheelType.PRO_CITY_DIS;
        private String province;
        private String city;
        private String district;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private boolean showGAT;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder setCityWheelType(WheelType wheelType) {
            this.wheelType = wheelType;
            return this;
        }

        /** The stand-in's wheels (NumberPicker) always show three rows, so the count is not kept. */
        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            this.provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            this.cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            this.districtCyclic = cyclic;
            return this;
        }

        public Builder setShowGAT(boolean show) {
            this.showGAT = show;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
