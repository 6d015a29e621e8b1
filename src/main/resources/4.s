pack /4.pak
map 4,/t.png
pos 103,236
npc 103,116,11,/n.png,/owner.s
npc 40,164,1,/n.png,/guest.s
