// Plain stand-in for strongSwan's VpnProfile (org.strongswan.android.data), because the tunnel is a
// device this app only drives. A bean with the properties the app sets.
package org.strongswan.android.data;

import java.util.UUID;

public class VpnProfile {
    private long id;
    private UUID uuid;
    private String name, gateway, username, password;
    private VpnType vpnType;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public UUID getUuid() { return uuid; }
    public void setUuid(UUID uuid) { this.uuid = uuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public VpnType getVpnType() { return vpnType; }
    public void setVpnType(VpnType vpnType) { this.vpnType = vpnType; }
}
