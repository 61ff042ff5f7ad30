package device

/** The bands the app installs on, by the companion apps that serve them. */
enum class Device { MiFitnessBand, PairingDualAppBand, DualAppBand, ZeppLifeBand, ZeppLifeBand2 }
