#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_freeze;
void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(mix(c.rgb, vec3(0.6, 0.8, 1.0), clamp(u_freeze, 0.0, 1.0) * 0.5), c.a);
}
