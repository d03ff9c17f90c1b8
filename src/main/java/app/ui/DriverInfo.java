package app.ui;

/** An installed GPU driver, as its folder's meta.json describes it; id is the folder name. */
public final class DriverInfo {
    public final String id;
    public final String name;
    public final String description;
    public final String driverVersion;
    public final String libraryName;

    public DriverInfo(String id, String name, String description, String driverVersion, String libraryName) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.driverVersion = driverVersion;
        this.libraryName = libraryName;
    }

    public String displayName() {
        return driverVersion.isEmpty() ? name : name + " " + driverVersion;
    }
}
